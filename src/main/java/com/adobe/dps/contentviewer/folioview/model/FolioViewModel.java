package com.adobe.dps.contentviewer.folioview.model;

import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.VideoOverlay;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.ChangeSignalMessage;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This is the root view model for a Folio's Views.
 * It holds the current folio, its anchor scale and orientation, and the overlay view models
 * so that they can be looked up at view creation.
 *
 */
@Singleton
public class FolioViewModel {

	private volatile Folio _currentFolio = null;
	private volatile float _currentFolioAnchorScale = 1.0f;
	private volatile Orientation _currentOrientation = null;
	
	private final Map<Overlay, ContentViewModel<?> > _currentOverlays = new HashMap<Overlay, ContentViewModel<?>>();
	
	private VideoOverlayViewModel _fullscreenVideoOverlay = null;
	
	private SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal = null;
	
	private OverlayBindingActionService _bindingService;
	
	@Inject
	public FolioViewModel(OverlayBindingActionService bindingService, SignalFactory signalFactory) {
		_bindingService = bindingService;
		_currentFolioChangedSignal = signalFactory.createSignal();
	}
	
	/**
	 * Switching to a different folio removes every listener on the old folio's and its articles'
	 * scroll signals and drops all cached overlay view models. Setting the same folio again keeps
	 * them and dispatches nothing.
	 */
	public synchronized void setCurrentFolio(Folio folio) {
		// Static reference for binding service to use
		_bindingService.setCurrentFolio(folio);
		
		// Clear overlays synchronously, because they are lazy loaded elsewhere
		synchronized (_currentOverlays) {
			// This map's lock is taken too because getOverlay is not synchronized on this object
			// and guards only with the map.
			if(_currentFolio != null && _currentFolio != folio){
				_currentFolio.getScrollPositionChangedSignal().removeAll();
				for(Article a: _currentFolio.getArticles()){
					a.getScrollPositionChangedSignal().removeAll();
				}
				_currentOverlays.clear();
			}
		}
		
		ChangeSignalMessage<Folio> message = null;
		
		// Must create ChangeSignalMessage for dispatching this signal
		if (_currentFolio != folio) {
			// The message carries the old and the new folio, so it must be built before
			// _currentFolio is overwritten.
			message = new ChangeSignalMessage<Folio>(_currentFolio, folio, this);
		}
		
		_currentFolio = folio;
		// The anchor scale resets to 1.0 even when the same folio is set again.
		_currentFolioAnchorScale = 1.0f;
		
		// Dispatched after the fields are updated and still inside this object's monitor.
		// Listeners on this thread that call getCurrentFolio see the new folio.
		if (message != null) {
			_currentFolioChangedSignal.dispatch(message);
		}
	}
	
	public synchronized Folio getCurrentFolio() {
		return _currentFolio;
	}
	
	public synchronized void setCurrentFolioAnchorScale(float anchorScale) {
		_currentFolioAnchorScale = anchorScale;
	}
	
	public synchronized float getCurrentFolioAnchorScale() {
		return _currentFolioAnchorScale;
	}
	
	public synchronized void setCurrentOrientation(Orientation currentOrientation) {
		_currentOrientation = currentOrientation;
	}
	
	public synchronized Orientation getCurrentOrientation() {
		return _currentOrientation;
	}
	
	/**
	 * Returns the cached view model for an overlay and creates it on first request. Only
	 * VideoOverlay gets one, so other overlays return null every time. The article from the first
	 * call is kept, and later articles are ignored.
	 */
	public ContentViewModel<?> getOverlay(Overlay model, Article article) {
		synchronized (_currentOverlays) {
			// View models are created lazily, once per overlay; only video overlays get one
			ContentViewModel<?> viewModel = _currentOverlays.get(model);
			VideoOverlayViewModel output = null;
			
			if (viewModel == null) {
				if (model instanceof VideoOverlay) {
					output = new VideoOverlayViewModel((VideoOverlay) model, article);
					_currentOverlays.put(model, output);
					viewModel = output;
				}
			}
			
			return viewModel;
		}
	}
	public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel overlay) {
		_fullscreenVideoOverlay = overlay;
	}
	public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
		return _fullscreenVideoOverlay;
	}
	
	/**
	 * tells the layout what orientation it should take, based on
	 * the orientations supported by the current folio
	 */
	public SupportedOrientations getOrientationToRequest(){
	
		// Requires setCurrentFolio to have been called with a non-null folio.
		return _currentFolio.getSupportedOrientations();
	
	}

	public SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
		return _currentFolioChangedSignal;
	}
}
