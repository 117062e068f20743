/*
 * Holds the signed-in session for the app's screens: the subscriber's number, the user record and
 * profile fetched for it, the menu tree and the auth token. Screens reach it through getInstance,
 * which keeps one instance whose base Context is MyBrivevikApplication's. The user and profile are
 * fetched with VspUserDAO for mMsisdn, while the menu is fetched for mMAHMsisdn and converted by
 * toMenu. Each stays cached in its field until a reload flag, a number change or logout clears it,
 * and the token is kept both in memory and in the private "Brivevik" preferences.
 */
package za.co.brivevik.android.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dao.AuthDAO;
import za.co.brivevik.android.app.dao.VspUserDAO;
import za.co.brivevik.android.app.dto.menu.MenuItemLevel2DTO;
import za.co.brivevik.android.app.dto.menu.MenuOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;
import za.co.brivevik.android.app.dto.vspuser.VspUserOutDTO;

public class BrivevikApplication extends Application {

	private VSPUser vspUser;
	/**
	 * Cached menu tree; null means it is not loaded yet, and the lookups below fetch it on demand.
	 */
	private MenuOutDTO[] menu;
	private boolean skipMainMenu = false;
	private String token = null;
	private String secondaryToken = null;
	/**
	 * Number used for the user and profile fetches, while mMAHMsisdn below is the number the menu
	 * is fetched for.
	 */
	private String mMsisdn;
	private String mSubscriberProfile;
	private String mMAHMsisdn;
	private ArrayList mLinkedUsers;
	private static BrivevikApplication instance = new BrivevikApplication();
	private boolean isLoggedIn;
	private boolean mIsTablet;
	boolean mFirstLoad = true;
	
	public BrivevikApplication(){
		 
	}
	
	public boolean isTablet(){
		return mIsTablet;
	}
	
	public void setIsTablet(boolean pIsTablet){
		mIsTablet = pIsTablet;
	}
	
	/**
	 * If the held instance is bound to an older MyBrivevikApplication, a new one replaces it, so
	 * cached session fields are dropped whenever that Context changes.
	 */
	public static BrivevikApplication getInstance(){
		// Not the manifest's application: an instance lives with the running one and borrows its Context.
		if (instance.getBaseContext() != MyBrivevikApplication.getInstance()) {
			instance = new BrivevikApplication();
			instance.attachBaseContext(MyBrivevikApplication.getInstance());
		}
		return instance;
	}
	
	@Override
	public final void onCreate() {
		super.onCreate();
		instance = this;
	}
	
	public VSPUser getVspUser() {
		return vspUser;
	}
	
	/**
	 * Clearing the profile when the number changes, or when it becomes null, makes the next
	 * getSubscriberProfile fetch it again; setting "A" twice keeps the cached profile, but moving
	 * from "A" to "B" drops it.
	 */
	public void setVspUser(String pMsisdn) {
		if (pMsisdn == null || !pMsisdn.equals(mMsisdn)) {
			mSubscriberProfile = null;
		}
		mMsisdn = pMsisdn;
		MyBrivevikApplication.getInstance().setLinkedNumber(pMsisdn); // the DAOs' number
	}
	
	public void setVspUser(VSPUser pVspUser) {
		vspUser = pVspUser;
	}
	
	public MenuOutDTO[] getMenu() {
		return menu;
	}
	
	public void setMenu(MenuOutDTO[] pMenuOutDTO) {
		menu = pMenuOutDTO;
	}
	
	/**
	 * Fetches the menu for mMAHMsisdn if none is cached, then scans the top level for the first
	 * entry whose name matches and returns its children, or null when nothing matches; pMenuName
	 * must not be null since equals is called on it.
	 */
	public MenuItemLevel2DTO[] getLevel2Menu(String pMenuName) throws ClientProtocolException, IOException {
		if (menu == null) {
			VspUserDAO vspUserDAO = new VspUserDAO();
			VspUserOutDTO vspUserOutDTO = vspUserDAO.getVspUser(this,mMAHMsisdn);
			menu = toMenu(vspUserOutDTO);
		}
		
		MenuItemLevel2DTO[] vLevel2MenuArray;
		
		for(int i=0; i<menu.length; i++)
		{
			MenuOutDTO vMenuOutDTO = menu[i];
			
			if(pMenuName.equals(vMenuOutDTO.getMenuName())){
				vLevel2MenuArray = vMenuOutDTO.getMenu();
				return vLevel2MenuArray;
			}
		}
		
		return null;
	}
	
	/**
	 * Two-level search: for each top-level entry named pParentMenuName it scans that entry's
	 * children for pMenuName and returns the child's own menu; if a matching parent lacks the
	 * child, the scan goes on to later parents, ending in null.
	 */
	public Object getLevel3Menu(String pParentMenuName, String pMenuName) throws ClientProtocolException, IOException {
		if (menu == null) {
			VspUserDAO vspUserDAO = new VspUserDAO();
			VspUserOutDTO vspUserOutDTO = vspUserDAO.getVspUser(this,mMAHMsisdn);
			menu = toMenu(vspUserOutDTO);
		}
		
		for(int i=0; i<menu.length; i++)
		{
			MenuOutDTO vMenuOutDTO = menu[i];
			
			if(pParentMenuName.equals(vMenuOutDTO.getMenuName())){
				for(int j=0; j<vMenuOutDTO.getMenu().length; j++)
				{
					MenuItemLevel2DTO vMenuItemLevel2DTO = vMenuOutDTO.getMenu()[j];
					if(pMenuName.equals(vMenuItemLevel2DTO.getMenuName())){
						return vMenuItemLevel2DTO.getMenu();
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Passing true forces a fresh fetch even when a user is cached; each fetch also refreshes the
	 * cached profile from the same response.
	 */
	public VSPUser getVspUser(boolean load) throws ClientProtocolException, IOException {
		if ((vspUser == null)||(load)) {
			VspUserDAO vspUserDAO = new VspUserDAO();
			VspUserOutDTO vspUserOutDTO = vspUserDAO.getVspUser(this,mMsisdn);
			vspUser = vspUserOutDTO.getVspUser();
			mSubscriberProfile = vspUserOutDTO.getSubscriberProfile();
		}
		return vspUser;
	}
	
	/**
	 * Order matters: setVspUser first hands the new number to the DAOs, the account overview call
	 * comes next, and only then is the user fetched for that number.
	 */
	public VSPUser changeVspUser(String pMsisdn) throws ClientProtocolException, IOException {
		System.out.println("changing msisdn to " +pMsisdn);
		setVspUser(pMsisdn);
		new AccountDAO().getAccountOverviewDetails(this, "true"); // read by the secured posts for this number
		VspUserDAO vspUserDAO = new VspUserDAO();
		VspUserOutDTO vspUserOutDTO = vspUserDAO.getVspUser(this,mMsisdn);
		vspUser = vspUserOutDTO.getVspUser();
		mSubscriberProfile = vspUserOutDTO.getSubscriberProfile();
		System.out.println("Change msisdn profile type: "+mSubscriberProfile);
		return vspUser;
	}
	
	/**
	 * A lazy fetch here also replaces the cached user, so the user and profile always come from
	 * the same response.
	 */
	public String getSubscriberProfile() throws ClientProtocolException, IOException {
		if (mSubscriberProfile == null) {
			VspUserDAO vspUserDAO = new VspUserDAO();
			VspUserOutDTO vspUserOutDTO = vspUserDAO.getVspUser(this,mMsisdn);
			vspUser = vspUserOutDTO.getVspUser();
			mSubscriberProfile = vspUserOutDTO.getSubscriberProfile();
		}
		return mSubscriberProfile;
	}
	
	/**
	 * Unlike the menu lookups above, this fetches only when load is true; with false it returns
	 * the cached menu, which may be null.
	 */
	public MenuOutDTO[] getMenu(boolean load) throws ClientProtocolException, IOException {
		if ((menu == null) && (load)) {
			VspUserDAO vspUserDAO = new VspUserDAO();
			System.out.println("getMenu msisdn: " +mMAHMsisdn);
			VspUserOutDTO vspUserOutDTO = vspUserDAO.getVspUser(this,mMAHMsisdn);
			menu = toMenu(vspUserOutDTO);
		}
		return menu;
	}

	/**
	 * The service now sends its menu as dto.account.MenuOutDTO; these screens read the same JSON
	 * as dto.menu.MenuOutDTO.
	 */
	private static MenuOutDTO[] toMenu(VspUserOutDTO pVspUserOutDTO) {
		// With unknown properties ignored, fields present only in the service's class are dropped
		// instead of failing the conversion; a new mapper is built on every call.
		return new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).convertValue(pVspUserOutDTO.getMenu(), MenuOutDTO[].class);
	}

	public boolean isSkipMainMenu() {
		return skipMainMenu;
	}

	public void setSkipMainMenu(boolean skipMainMenu) {
		this.skipMainMenu = skipMainMenu;
	}
	
	public void invalidateToken() {
		// Mode 0 is private mode; commit writes synchronously, so a getToken that follows reads
		// the removal.
		SharedPreferences settings = getSharedPreferences("Brivevik", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("token");
		editor.commit();
		token = null;
	}

	/**
	 * Read lazily from the private "Brivevik" preferences. Returns null when none is stored.
	 */
	public String getToken() {
		if (token == null) {
			token = getSharedPreferences("Brivevik", 0).getString(
					"token", null);
		}
		return token;
	}
	
	public String getSecondaryToken() {
		return secondaryToken;
	}

	/**
	 * Android treats putString with null as a removal, so setToken(null) clears the stored token
	 * the same way invalidateToken does.
	 */
	public void setToken(String token) {
		SharedPreferences settings = getSharedPreferences("Brivevik", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("token", token);
		editor.commit();
		this.token = token;
	}
	
	/**
	 * Kept only in memory, unlike the main token, so it does not survive the process.
	 */
	public void setSecondaryToken(String pSecondaryToken) {
		secondaryToken = pSecondaryToken;
	}
	
	/**
	 * A failed server logout is reported to the tracker and printed but does not stop the local
	 * session from being cleared; the tablet, first-load and skip-main-menu flags survive logout.
	 */
	public void logout() {
		AuthDAO vAuthDAO = new AuthDAO();
	
		try {
			vAuthDAO.logout(this);
		} catch (ClientProtocolException e) {
			OmnitureTracker.sendOmnitureError(this,
					"Transaction", null, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			OmnitureTracker.sendOmnitureError(this,
					"Transaction", null, e.getMessage());
			e.printStackTrace();
		}

		// Set token to null
		setToken(null);
		vspUser = null;
		menu = null;
		mSubscriberProfile = null;
		mMsisdn = null;
		secondaryToken = null;
		setLoggedIn(false);
		setLinkedUsers(null);
		setMAHMsisdn(null);
	}
	
	public String getRealm() {
		return this.getResources().getString(R.string.url_realm);
	}
	
	public String getHttpRealm() {
		return this.getResources().getString(R.string.url_realm_http);
	}
	
	public void setLinkedUsers(ArrayList pLinkedUsers){
		mLinkedUsers = pLinkedUsers;
	}
	
	public ArrayList<String> getLinkedUsers(){
		return mLinkedUsers;
	}
	
	public String getMAHMsisdn(){
		return mMAHMsisdn;
	}
	
	public void setMAHMsisdn(String pMAHMsisdn){
		this.mMAHMsisdn = pMAHMsisdn;
	}
	
	public boolean isLoggedIn(){
		return isLoggedIn;
	}
	
	public void setLoggedIn(boolean pIsLoggedIn){
		isLoggedIn = pIsLoggedIn;
	}
	
	public boolean isFirstLoad(){
		return mFirstLoad;
	}
	
	public void setFirstLoad(boolean pFirstLoad){
		mFirstLoad = pFirstLoad;
	}
	
}
