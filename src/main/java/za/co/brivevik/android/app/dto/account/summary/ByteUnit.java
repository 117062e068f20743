/*
 * Pairs a BigDecimal amount with a unit string for the summary beans' data figures. Both fields
 * are public and also have accessors, and the no-argument constructor leaves both null.
 */
package za.co.brivevik.android.app.dto.account.summary;

import java.io.Serializable;
import java.math.BigDecimal;

public class ByteUnit implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public BigDecimal mByte; 
	
	public String mUnit; 
	
	public ByteUnit(){
		
	}
	
	public ByteUnit(BigDecimal pByte, String pUnit){
		
		mByte = pByte;
		
		mUnit = pUnit;
	}

	public BigDecimal getByte() {
		return mByte;
	}

	public void setByte(BigDecimal pB) {
		this.mByte = pB;
	}

	public String getUnit() {
		return mUnit;
	}

	public void setUnit(String pUnit) {
		this.mUnit = pUnit;
	}
	
	
	

}
