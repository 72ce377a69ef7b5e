/*
 * Bridges the app's library operations to a JavaScript object named "transactionManager".
 * JavaScript sends add actions, which create an operation by transaction type, and call actions,
 * which start, pause, resume, cancel or suspend it by id. Each registered operation is kept in
 * _allOperations under its id and given shared signal handlers. Those handlers send state, step,
 * progress, error and remove messages back as JSON updates under "_allTransactions". The handlers
 * are built in init during onActivate, so activation must come before any operation is registered.
 * On removal an operation's exception is mapped to a numeric error code and its id is dropped from
 * the map.
 */
package com.adobe.dps.contentviewer.jsapi;

import android.app.Activity;

import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.entitlement.exceptions.EntitlementException;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.BaseFolioDownload;
import com.adobe.dps.contentviewer.library.operation.FolioArchive;
import com.adobe.dps.contentviewer.library.operation.FolioDownload;
import com.adobe.dps.contentviewer.library.operation.FolioDownloadProgress;
import com.adobe.dps.contentviewer.library.operation.FolioPurchase;
import com.adobe.dps.contentviewer.library.operation.FolioUpdate;
import com.adobe.dps.contentviewer.library.operation.GetFolioInfo;
import com.adobe.dps.contentviewer.library.operation.LibraryUpdate;
import com.adobe.dps.contentviewer.library.operation.LoadPreview;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.OperationFactory;
import com.adobe.dps.contentviewer.library.operation.OperationManager;
import com.adobe.dps.contentviewer.library.operation.OperationOwner;
import com.adobe.dps.contentviewer.library.operation.OperationState;
import com.adobe.dps.contentviewer.library.operation.ViewFolio;
import com.adobe.dps.contentviewer.library.operation.exceptions.DistributionException;
import com.adobe.dps.contentviewer.library.operation.exceptions.FolioDownloadException;
import com.adobe.dps.contentviewer.library.operation.exceptions.ManifestRetrievalFailedException;
import com.adobe.dps.contentviewer.library.operation.exceptions.MetadataRetrievalFailedException;
import com.adobe.dps.contentviewer.library.operation.exceptions.NetworkUnavailableException;
import com.adobe.dps.contentviewer.library.operation.exceptions.OperationException;
import com.adobe.dps.contentviewer.library.operation.exceptions.PartDownloadException;
import com.adobe.dps.contentviewer.library.operation.exceptions.PurchasingException;
import com.adobe.dps.contentviewer.library.operation.exceptions.SectionDownloadException;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per object graph, so every mediator shares the same operation map and handler
 * objects.
 */
@Singleton
public class TransactionApi extends JsApiService
{
   /**
    * These injected fields are package-private so that the injection adapter in this package can
    * assign them directly.
    */
   @Inject OperationFactory _libraryOperationFactory;
   @Inject AuthenticationProvider _authenticationProvider;
   
   @Inject LibraryModel _libraryModel;
   @Inject OperationManager _operationManager;

   @Inject BackgroundExecutor _executor;	  	     
  
   /**
    * Each handler field holds a single object that is shared by every registered operation and is
    * removed by reference in onOperationRemove. Downloads use the three progress-typed handlers,
    * and all other operations use these two.
    */
   private Signal.Handler<Operation<Void>> _operationRemovedHandler;
   private Signal.Handler<Operation<Void>> _operationStateChangeHandler = null;
   private Signal.Handler<Operation<FolioDownloadProgress>> _downloadCompleteHandler = null;
   private Signal.Handler<Operation<FolioDownloadProgress>> _downloadStateChangeHandler = null;
   private Signal.Handler<Operation<FolioDownloadProgress>> _downloadProgressHandler = null;
      
   /**
    * Maps transaction id to operation. registerSignalHandler fills it, operationComplete removes
    * entries, and call looks operations up here.
    */
   protected Map<String, Operation<?>> _allOperations = new HashMap<String, Operation<?>>();
   
	@Inject
	public TransactionApi()
	{				
	}
	
	@Override
	public String getName()
	{
	   // This name is the path in the init JSON, the prefix that call expects on action paths, and
	   // the target prefix for add broadcasts.
	   return "transactionManager";
	}

	@Override
	public JSONObject onActivate()
	{
	   // init runs before the superclass activation, so the handler fields are set before any
	   // operation can be registered with them.
	   init();
	   
      return super.onActivate();	   
	}
	
	private void init()
	{	 
	   _operationRemovedHandler = new Signal.Handler<Operation<Void>>()
	   {

	      @Override
	      public void onDispatch(Operation<Void> operation)
	      {
	         // Non-download removal goes through the same path as download completion, which
	         // detaches the handlers and then reports completion.
	         onOperationRemove(operation);
	      }
	   };
	   
	   _operationStateChangeHandler = new Signal.Handler<Operation<Void>>()
      {
	      @Override
         public void onDispatch(Operation<Void> operation)
         {
            onOperationStateChange(operation);
         }
      };
      
	   _downloadCompleteHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
      {
         @Override
         public void onDispatch(Operation<FolioDownloadProgress> operation)
         {
	         // A finished download is treated as a removal: onOperationRemove decides whether to
	         // detach the handlers and then sends any error and the remove message.
	         onOperationRemove(operation);
         }
      };
      
      _downloadStateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
      {
         @Override
         public void onDispatch(Operation<FolioDownloadProgress> operation)
         {
            onOperationStateChange(operation);
         }
      };
     
      _downloadProgressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
      {
         // This single handler is shared by all downloads, so this value is the last progress sent
         // for whichever download reported most recently.
         private int _lastProgress = -1;

         @Override
         public void onDispatch(Operation<FolioDownloadProgress> operation)
         {
            try
            {
                  FolioDownloadProgress progress = operation.getProgress();
                  // progress in tenths of a percent, only sent when it changes
                  int progressTenths = (int)(progress.getBytesDownloaded() * 1000.0 / progress.getTotalBytes());
                  if(progressTenths != _lastProgress)
                  {
                     _lastProgress = progressTenths;                           
                     JSONObject update = new JSONObject();
                     update.put("step", getDownloadStep(operation));                  
                     // Progress is sent as a float percentage, so the same 512 of 2048 bytes goes
                     // out as 25.0.
                     update.put("progress", normalizeProgress(progress));
                     sendTransactionUpdate(update, operation);
                  }
            }
            catch(JSONException e)
            {
               DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }            
         }	      
      };
 	}
	
	
	@Override
	protected JSONObject getInitJson()
	{
	   // The method returns null if any JSON put fails, rather than returning a partly built
	   // object.
	   JSONObject json = null;
		try
		{
		   json = new JSONObject();
		   json.put("path", getName());
		   JSONObject init = new JSONObject();
		   JSONArray  transactions = new JSONArray();
		   // The loop iterates over a new list holding the current operations' values, not over
		   // the manager's map itself.
		   for (Operation<?> operation : new ArrayList<Operation<?>>(_operationManager.getCurrentOperations().values()) )
		   {
		      OperationOwner owner = operation.getOwner();
		      // Only operations whose owner is a Folio are reported, because each item needs a
		      // folio id.
		      if(owner != null && owner instanceof Folio)
		      {
		         Folio folio = (Folio)owner;			      
		         JSONObject item = getOperationPropsJSON(operation);
		         item.put("id", operation.getId());
		         item.put("folio", folio.getId());
		         item.put("type", getOperationType(operation));			         
		         transactions.put(item);
		         // Operations that already exist when JavaScript connects are registered too, so
		         // their later changes also produce updates.
		         registerSignalHandler(operation.getId(), operation);
		      }
		   }
		   // The result has the form
		   // {"path":"transactionManager","update":{"_allTransactions":[{props, id, folio, type},
		   // ...]}}.
		   init.put("_allTransactions", transactions);
		   json.put("update", init);
		}
		catch (JSONException e)
		{
		   DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		   json = null;
		}
		return json;
	}
	
	@Override
	protected void add(JsApiAction action)
	{
		try
		{			
		   // "type" and "id" are required: a missing one throws JSONException, which is logged,
		   // and no remove message is sent. "folio" is optional, and optString returns "" when it
		   // is absent, which yields a null folio.
		   String type = action.data.getString("type");
		   String operationId = action.data.getString("id");
		   String folioId = action.data.optString("folio");
		   JSONObject originalJSON = action.data;

		   Folio folio =  (Strings.isNullOrEmpty(folioId) ? null : _libraryModel.getFolios().get(folioId));

		   Operation<?> op = null;
		   // Each branch leaves op null when its guard fails, and a null op ends in a remove
		   // message so JavaScript drops the transaction it proposed.
		   if (type.equals("LibraryUpdateTransaction"))
		   {
		      // Library-wide operations are created only while no state-changing operation is
		      // current in the library model.
		      if (_libraryModel.getCurrentStateChangingOperation() == null)
		      {
		         op = _libraryOperationFactory.createUpdate(operationId, _libraryModel);
		      }
		   }
		   else if (type.equals("PreviewImageTransaction"))
		   {
		      if (folio != null)
		      {
		         // Missing fields default to false and 0, so a bare request asks for a landscape
		         // preview with zero width and height.
		         boolean isPortrait = action.data.optBoolean("isPortrait");
		         int width = action.data.optInt("width");
		         int height = action.data.optInt("height");
		         op = _libraryOperationFactory.createLoadPreview(operationId,
		                                                        folio,
		                                                        (isPortrait ? Orientation.PORTRAIT : Orientation.LANDSCAPE),
		                                                        width,
		                                                        height);
		      }
		   }
		   else if (type.equals("DownloadTransaction"))
		   {
		      if (folio != null)
		      {
		         // Download, update, archive and purchase all require the folio to accept a new
		         // state-changing operation.
		         if (folio.isNewStateChangingOperationAllowed())
		         {
		            op = _libraryOperationFactory.createFolioDownload(operationId, folio);
		         }
		      }
		   }
		   else if (type.equals("ViewTransaction"))
		   {
		      if (folio != null)
		         op = _libraryOperationFactory.createViewFolio(operationId, folio);
		   }
		   else if (type.equals("UpdateTransaction"))
		   {
		      if (folio != null)
		      {
		         if (folio.isNewStateChangingOperationAllowed())
		         {
		            op = _libraryOperationFactory.createFolioUpdate(operationId, folio);
		         }
		      }
		   }
		   else if (type.equals("ArchiveTransaction"))
		   {
		      if (folio != null)
		      {
		         if (folio.isNewStateChangingOperationAllowed())
		         {
		            op = _libraryOperationFactory.createFolioArchive(operationId,
		                                                             folio);
		         }
		      }
		   }
		   else if (type.equals("PurchaseTransaction"))
		   {
		      if (folio != null)
		      {
		         if (folio.isNewStateChangingOperationAllowed())
		         {
		            // A purchase is created only when the current activity is a LibraryActivity,
		            // because the factory needs one.
		            Activity activity = MainApplication.getCurrentActivity();
		            if(activity instanceof LibraryActivity)
		            {
		               op = _libraryOperationFactory.createFolioPurchase(operationId,
		                                                                 folio,
		                                                                 (LibraryActivity)activity);
		            }
		         }
		      }
		   }
		   else if (type.equals("UserSigninTransaction"))
		   {
		      if (_libraryModel.getCurrentStateChangingOperation() == null)
		      {
                 // Missing credentials become empty strings through optString.
                 String userName = action.data.optString("username");
                 String password = action.data.optString("password");
                 String token = action.data.optString("token");
                 op = _libraryOperationFactory.createSignIn(operationId, userName, password, token);
		      }
		   }         
		   else if (type.equals("UserSignoutTransaction"))
		   {
		      if (_libraryModel.getCurrentStateChangingOperation() == null)
		      {
		         op = _libraryOperationFactory.createSignOut(operationId);
		      }
		   }
		   else if (type.equals("FolioInfoTransaction"))
		   {
		      if (_libraryModel.getCurrentStateChangingOperation() == null)
		      {
		         String productId = action.data.optString("productId");
		         op = _libraryOperationFactory.createGetFolioInfo(operationId, productId, _libraryModel);
		      }
		   }
		   else
		   {
		      // An unrecognized type also leaves op null, so the proposing side still gets a
		      // remove message.
		      DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: transaction type received from javascript is not recognized");
		   }
		   
		   if (op != null)
		   {
		      // The operation is registered before its properties are sent, so the map entry and
		      // handlers are in place before JavaScript can call start. The original message is
		      // re-broadcast to the other mediators.
		      registerOperation(operationId, op, originalJSON);
		      sendOperationProperties(op);
		   }
		   else {
		      sendRemoveSignal(operationId);
		   }
		}
		catch (JSONException e)
		{
		   DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on add action");
		}
	}
	
	@Override
	protected void call(JsApiAction action)
	{
		try
		{
		   // The action path must have the form transactionManager._allTransactions['ID']. For
		   // example, with "abc-1" the path is 44 characters long, startIndex is 37 and stopIndex
		   // is 42, which yields "abc-1".
		   String startStmt = "transactionManager._allTransactions['";
		   String endStmt = "']";
		   int startIndex = startStmt.length();
		   int stopIndex = action.path.length() - endStmt.length();
		   String operationId = action.path.substring(startIndex, stopIndex);
		   Operation<?> op =  _allOperations.get(operationId);
		   String method = action.data.getString("method");
		   // An unknown id leads to the warning below, while an unknown method name falls through
		   // every branch and does nothing.
		   if (op != null && method != null)
		   {
		      if (method.equals("start"))
		      {
		         try
                 {
                    // The operation runs on the injected background executor, and a second start
                    // is only logged.
                    op.start(_executor);
                 }
                 catch (Operation.DoubleStartException e)
                 {
                     DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Unexpected double start");
                 }
		      }
		      else if (method.equals("pause"))
		      {
		         // pause, resume, cancel and suspend return false when refused, and that result is
		         // only logged; JavaScript receives no message about it.
		         if (!op.pause())
		         {
		            DpsLog.w(DpsLogCategory.JS_BRIDGE, "pause failed, operation id =%s", operationId );
		         }
		      }
		      else if (method.equals("resume"))
		      {
		         if (!op.resume())
		         {
		            DpsLog.w(DpsLogCategory.JS_BRIDGE, "resume failed, operation id =%s", operationId );
		         }
		      }
		      else if (method.equals("cancel"))
		      {
		         if (!op.cancel())
		         {
		            DpsLog.w(DpsLogCategory.JS_BRIDGE, "cancel failed, operation id =%s", operationId );
                 }
		      }
		      else if (method.equals("suspend"))
		      {
		         if (!op.suspend())
		         {
		            DpsLog.w(DpsLogCategory.JS_BRIDGE, "suspend failed, operation id =%s", operationId );
                 }
		      }
		   }
		   else
		   {
		      DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the opertion id or method received from javascript is not recognized by native viewer");
		   }		   
		}
		catch (JSONException e)
		{
		   DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void registerSignalHandler(String id, Operation<?> operation)
    {
        // Registering the same id again replaces the earlier map entry.
        _allOperations.put(id, operation);
        // Downloads get the progress handler in addition to removal and state-change handlers. The
        // raw casts let the handlers typed for Operation<Void> be attached to operations of any
        // progress type.
        if(operation instanceof BaseFolioDownload)
        {
           BaseFolioDownload download = (BaseFolioDownload)operation;
           download.getRemovedSignal().add(_downloadCompleteHandler);
           download.getStateChangeSignal().add(_downloadStateChangeHandler);
           download.getProgressSignal().add(_downloadProgressHandler);
        }
        else
        {
           operation.getRemovedSignal().add((Signal.Handler) _operationRemovedHandler);
           operation.getStateChangeSignal().add((Signal.Handler) _operationStateChangeHandler);
        }       
    }
	
   protected void registerOperation(String id, Operation<?> operation,  JSONObject message) throws JSONException
   {
      // Handlers are attached before the add is broadcast. A null message skips the broadcast
      // entirely.
      registerSignalHandler(id, operation);
   
      if(message != null)
      { 
         sendTransactionAdd(message);
      }
   }
   
	private void sendOperationProperties(Operation<?> operation)
	{
	   try
      {
         JSONObject update = getOperationPropsJSON(operation);
         sendTransactionUpdate(update, operation);
      }
	   catch (JSONException e)
      {
	      DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
      }
	}
	
	/**
	 * The method always returns an object: a null operation gives {}, and a JSON failure is logged
	 * and whatever was already put is returned.
	 */
	private JSONObject getOperationPropsJSON(Operation<?> operation)
	{
	   JSONObject update = new JSONObject();
	   if(operation != null)
	   {
	      try
         {
	         update.put("isCancelable", operation.isCancelable());
	         update.put("isPausable", operation.isPausable());            
	         update.put("isDeterminate", operation.isDeterminate());
	         update.put("state", getOperationState(operation));
	         
   	      if(operation instanceof BaseFolioDownload)
   	      {
   	         BaseFolioDownload download = (BaseFolioDownload)operation;
   	         update.put("step", getDownloadStep(download));
   	         // This cast relies on BaseFolioDownload operations reporting FolioDownloadProgress.
   	         update.put("progress", normalizeProgress((FolioDownloadProgress)operation.getProgress()));         
   	      }
         }
	      catch (JSONException e)
         {
	         DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
         }	      
	   }
	   return update;
	}
	
	private void operationComplete(Operation<?> operation)
	{
      // The id is removed first, so a later call action for it logs the unrecognized warning.
      _allOperations.remove(operation.getId());      
      
      try
      {
         Throwable throwable = operation.getThrowable();
         // The error update is sent before the remove message, so JavaScript can read the error
         // before it drops the transaction.
         if(throwable != null)
         {
            JSONObject error = new JSONObject();
            
            // ViewerException subtypes get detailed codes, and any other throwable gets the
            // generic mapping.
            if(throwable instanceof ViewerException)
            {
               error.put("code", getErrorCode((ViewerException)throwable));
            }
            else
            {
               error.put("code", getGenericErrorCode(throwable));
            }

            JSONObject update = new JSONObject();
            update.put("error", error);
            sendTransactionUpdate(update, operation);
         }
         
        sendRemoveSignal(operation.getId());
      }
      catch (JSONException e)
   {
         DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
   }
	}

   private void sendRemoveSignal(String id)
   {
      try
      {
         JSONObject jsonObject = new JSONObject();
         jsonObject.put("remove", id);
         sendUpdate(jsonObject, "_allTransactions");
      }
      catch (JSONException e)
      {
         DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
      }
   }
	
	private void onOperationStateChange(Operation<?> operation)
	{
      // Every state change sends the numeric state code, plus one extra field that depends on the
      // operation type.
      DpsLog.d(DpsLogCategory.JS_BRIDGE, "operationStateChange, %s", operation.getState());
	      try
	      {
	         JSONObject update = new JSONObject();
	         update.put("state", getOperationState(operation));
				if (operation instanceof LoadPreview)
				{
				   update.put("previewImageURL", ((LoadPreview) operation).getPreviewImagePath());
				}
				else if (operation instanceof BaseFolioDownload)
				{
				   update.put("step", getDownloadStep((BaseFolioDownload)operation));
				}
				else if(operation instanceof GetFolioInfo)
				{
				   GetFolioInfo getFolioInfo = (GetFolioInfo)operation;
				   // The folio list is sent only when the operation has completed and has found a
				   // folio, as a one-element array of its id.
				   if(getFolioInfo.getState().equals(OperationState.COMPLETED))
				   {
				      if(getFolioInfo.getFolio() != null)
				      {
				         JSONArray folios = new JSONArray();
				         folios.put(getFolioInfo.getFolio().getId());
				         update.put("folios", folios);
				      }
				   }
				}
	         
	         sendTransactionUpdate(update, operation);			
	      }
	      catch (JSONException e)
	      {
	         DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
	      }
	}	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void onOperationRemove(Operation<?> operation)
	{		
	   DpsLog.d(DpsLogCategory.JS_BRIDGE, "operation[%s] removed", operation.getId());

	   // Handlers stay attached when an operation failed with a non-terminal failure. For example,
	   // a FAILED download with isFailureTerminal false keeps reporting, but operationComplete
	   // below still removes its map entry and sends the remove message.
	   if(operation instanceof BaseFolioDownload)
	   {
	      if((operation.getState() != OperationState.FAILED) || 
	         (operation.isFailureTerminal()))
	      {
            operation.getRemovedSignal().remove((Signal.Handler) _downloadCompleteHandler);
            operation.getProgressSignal().remove((Signal.Handler) _downloadProgressHandler);
            operation.getStateChangeSignal().remove((Signal.Handler) _downloadStateChangeHandler);
	      }
      }
	   else
      {
   	   if((operation.getState() != OperationState.FAILED) || 
            (operation.isFailureTerminal()))
         {
	         operation.getRemovedSignal().remove((Signal.Handler) _operationRemovedHandler);
	         operation.getStateChangeSignal().remove((Signal.Handler) _operationStateChangeHandler);
         }
      }
      
      operationComplete(operation);
	}
   
   private void sendTransactionUpdate(JSONObject update, Operation<?> operation) throws JSONException
   {
      JSONObject wrapper = new JSONObject();
      wrapper.put("update", update);         
      // The target path, such as _allTransactions['abc-1'], has the same form that call parses.
      sendUpdate(wrapper, "_allTransactions['"+ operation.getId() + "']");
   }
   
   /**
    * Adds the transaction to all mediators other than the one that originated
    * the transaction.
    */
   private void sendTransactionAdd(JSONObject transaction) throws JSONException
   {
      // Nothing is broadcast while the service is inactive.
      if (_active)
      {
         String id = transaction.getString("id");
         String sendingMediatorId = null;
         // For ids not starting with "Native-", the text before the first "-" names the
         // originating mediator. For example, "m2-7" gives "m2", so mediator "m2" is skipped.
         // "Native-" ids reach every mediator.
         if (!id.startsWith("Native-"))
         {
            String[] parts = id.split("-");
            if (parts != null && parts.length > 0)
            {
               sendingMediatorId = parts[0];
            }
         }
   
         for (JsApiMediator mediator : _mediators)
         {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "TransactionManager.sendTransactionAdd, message.id=%s, mediatorId=%s",
                             sendingMediatorId, mediator.getId());
            if ((sendingMediatorId != null) && sendingMediatorId.equals(mediator.getId()))
            {
               // skip the mediator that originated the transaction
               continue;
            }
   
            JSONArray transactions = new JSONArray();
            transactions.put(transaction);
            JSONObject update = new JSONObject();
            update.put("add", transactions);               
            // Each mediator receives {"add":[transaction]} addressed to
            // transactionManager._allTransactions.
            mediator.sendJsonUpdate(update, getName() + "._allTransactions" );
         }
      }
   }
	
	private float normalizeProgress(FolioDownloadProgress progress)
	{
	   double totalBytes = progress.getTotalBytes();
	   // Converting the total to double avoids integer division, so 300 of 1200 bytes gives 25.0
	   // rather than 0.
	   return (float)((progress.getBytesDownloaded()/totalBytes) * 100);		
	}
	
	private int getOperationState(Operation<?> operation)
	{
	   // Codes: INITIALIZED 0, PAUSED 100, ACTIVE 200, COMPLETED 400, CANCELLED and SUSPENDED both
	   // -1. Any state not listed stays 0.
	   int state = 0;	         
	   OperationState currentState = operation.getState();
	   if(currentState == OperationState.INITIALIZED)
	   {
	      state = 0;
	   }
	   else if(currentState == OperationState.PAUSED)
	   {
	      state = 100;
	   }
	   else if(currentState == OperationState.ACTIVE)
	   {
	      state = 200;
	   }
	   else if(currentState == OperationState.COMPLETED)
	   {
	      state = 400;
	   }
	   else if(currentState == OperationState.FAILED)
	   {
	      state = (operation instanceof BaseFolioDownload) 
	               ? 100 : -100; //For downloads set state back to paused, otherwise failed
	   }
	   else if(currentState == OperationState.CANCELLED)
	   {
	      state = -1;
	   }
	   else if(currentState == OperationState.SUSPENDED)
	   {
	      state = -1;
	   }
	   
	   return state;
	}
	
	   
	private int getDownloadStep(Operation<FolioDownloadProgress> operation)
	{
	   int step = 0; //application level operation state  
	   FolioDownloadProgress progress = operation.getProgress();            
	   FolioDownloadProgress.State downloadState = progress.getState();      
	   // This depends on the declaration order of FolioDownloadProgress.State: any state declared
	   // before DOWNLOADING gives 0, DOWNLOADING gives 1, and any state declared after it gives 2.
	   if(downloadState.ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal())      
	   {
	      step = 0; //before downloading
	   }
	   else if(downloadState.ordinal() > FolioDownloadProgress.State.DOWNLOADING.ordinal()) 
	   {
	      step = 2; //after downloading
	   }
	   else
	   {
	      step = 1;
	   }
	   return step; 
	}
		

    private String getOperationType(Operation<?> operation)
	{
	   String type = "";
	   // The first matching instanceof wins, and an operation matching none of these yields an
	   // empty string.
	   if(operation instanceof FolioDownload)
	   {
		   type = "DownloadTransaction";
	   }
	   else if (operation instanceof FolioUpdate)
	   {
	      type = "UpdateTransaction";
	   }
	   else if (operation instanceof LoadPreview)
	   {
	      type = "PreviewImageTransaction";
	   }
	   else if (operation instanceof LibraryUpdate)
	   {
	      type = "LibraryUpdateTransaction"; 
	   }
	   else if (operation instanceof  ViewFolio)
	   {
	      type = "ViewTransaction";
	   }
	   else if (operation instanceof FolioArchive)
	   {
	      type = "ArchiveTransaction";
	   }
	   else if (operation instanceof FolioPurchase)
	   {
	      type = "PurchaseTransaction";
	   }
	   else if (operation instanceof GetFolioInfo)
	   {
	      type = "FolioInfoTransaction";
	   }
	   return type;	
	}
	
    private int getGenericErrorCode(Throwable t)
	{
	   // Only UnknownHostException gets -100, and every other throwable gets -900.
	   int error = -900;
	   if(t instanceof UnknownHostException)
	   {
	      error = -100;
	   }
	   return error;
	}
	
	// Maps viewer exceptions to the error codes reported to javascript
	private int getErrorCode(ViewerException ex)
	{
	   // The first matching class in this chain sets the code. For example, a
	   // DistributionException with INVALID_TICKET gives -150, with BAD_RESPONSE gives -510, and
	   // with any other code gives -110.
	   int error = -900;
	   
	   if(ex instanceof DistributionException)
	   {
	      error = -110;
	      if(ex.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
	      {
	         error = -150;
	      }
	      else if((ex.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE) || 
	              (ex.getErrorCode() == ViewerExceptionCode.UNEXPECTED_CONTENT_TYPE))
	      {
	         error = -510;
	      }
	   }
	   else if(ex instanceof FolioDownloadException)
	   {
	      ViewerExceptionCode code = ex.getErrorCode();
	      error = -900;

	      // Codes not listed in this switch, for example any other ViewerExceptionCode, fall to
	      // -900.
	      switch(code)
	      {
            case DOWNLOAD_COMPLETE_NOT_ACCEPTED:
               error = -100;
               break;
            case DOWNLOAD_VERIFICATION_FAILED:
               error = -300;
               break;
            case ENTITLEMENT_VERIFICATION_FAILED:
               error = -150;
               break;
            case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
            case EXTERNAL_STORAGE_ERROR:
            case SD_FILESYSTEM_ERROR:
               error = -500;
               break;
            case APP_VERSION_NOT_SUPPORTED:
            case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
               error = -400;               
               break;
            default:
               error = -900;
               break;
         }
	   }
	   else if(ex instanceof EntitlementException)
	   {	     	      
	      EntitlementException entitlementException = (EntitlementException)ex;
	      error = -900;
	      // INVALID_CREDENTIALS is the only entitlement code that changes the result, to -150.
	      switch(entitlementException.getErrorCode())
	      {         
            case INVALID_CREDENTIALS:
               error = -150;
               break;
            default:
               break;
	      
	      }
	   }
	   else if (ex instanceof ManifestRetrievalFailedException)
	   {	     
	      error = -510;
	   }
	   else if (ex instanceof MetadataRetrievalFailedException)
	   {	      
	      error = -510;
	   }
	   else if (ex instanceof NetworkUnavailableException)
	   {
	      error = -100;
	   }
	   else if (ex instanceof OperationException)
	   {
	      // An OperationException that matched none of the earlier checks keeps the default -900.
	      error = -900;
	   }
	   else if (ex instanceof PurchasingException)
	   {
	      error = -210;
	   }
	   else if (ex instanceof SectionDownloadException)
	   {
	      error = -510;
	   }
	   else if (ex instanceof PartDownloadException)
	   {
	      error = -510;
	   }
	   return error;
	}
          
}
