package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.android.maps.MapView of the Google APIs add-on maps.jar (Maps v1; no
 * registry serves it). No map tiles: it keeps centre, zoom, mode and overlays, and draws the
 * overlays over a plain background.
 */
public class MapView extends FrameLayout {

	GeoPoint mCenter;
	int mZoom = 1;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private ZoomControls mZoomControls;

	/**
	 * The API key is ignored here, while the real MapView needs a valid key to load its tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	/** No tiles here, so nothing to switch. */
	public void setSatellite(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	/** The zoom buttons; they zoom this map in and out. */
	public View getZoomControls() {
		if (mZoomControls == null) {
			mZoomControls = new ZoomControls(getContext());
			mZoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					mController.setZoom(mZoom + 1);
				}
			});
			mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					mController.setZoom(mZoom - 1);
				}
			});
		}
		return mZoomControls;
	}

	public void displayZoomControls(boolean takeFocus) {
		getZoomControls().setVisibility(View.VISIBLE);
		if (takeFocus) {
			getZoomControls().requestFocus();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay vOverlay : new ArrayList<Overlay>(mOverlays)) {
			// The return value is dropped, so an overlay that returns true is not drawn again at
			// once as the real MapView does.
			vOverlay.draw(canvas, this, true, getDrawingTime());
			vOverlay.draw(canvas, this, false, getDrawingTime());
		}
	}
}
