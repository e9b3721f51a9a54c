package unnamed;

import android.util.Log;

import app.init.LockStrings;

public final class DeleteDeviceInfoTask implements Runnable {

    public GatewayOperationCallback request;

    public DeleteDeviceInfoTask(GatewayOperationCallback request) {
        this.request = request;
    }

    @Override
    public void run() {
    	GatewayActivateTask session = this.request.owner;
    	GatewayActivateTask.GatewayCallback listener = this.request.callback;
    	LockController key = this.request.task;
    	
    	int type = GatewayActivateTask.DEFAULT_RESULT;
    	
        if (key != null) {
            try {
                String taskType = session.task.type;
                LocalFileCleaner.clearLocalFiles(session.context, taskType, key);
            } catch (Exception e) {
                Log.w("p4", "Error when handle deleted lock: " + e.getMessage());
            }
        }
        
        if (key instanceof UnsyncedKey) {
            if (key != null && key instanceof UnsyncedKey) {
                UnsyncedKey lockGatewayKey = (UnsyncedKey) key;
                
                LockManager.getInstance();
                
                // Delete locally
                if (false == lockGatewayKey.isSynchronized) {
                    boolean deleteSuccess = UnreportedDeviceManager.instance.deleteUnreported(session.context, key);
                    if (false == deleteSuccess) {
                    	((GatewayCallbackImpl) listener).forward(4, 0, "Fail to delete local lock info.");
                    	
                    } else {
                    	((GatewayCallbackImpl) listener).forward(0, 0, "SUCCESS");
                    }
                    
                } else {
                    // Delete remotely
                    ApiResponse response = null;
                    ScanSession request = new ScanSession(lockGatewayKey);
                    response = (ScanSessionResponse) new HttpTask(request).execute();
                    if (response == null) {
                        String message = LockStrings.getMessage("CommonNetworkNotReady");
                        ((GatewayCallbackImpl) listener).forward(1, 0, message);
                        
                    } else {
                        if (response.code != 0) {
                            String message = response.getMessage(session.context);
                            ((GatewayCallbackImpl) listener).forward(3, response.code, message);
                            
                        } else {
                            ((GatewayCallbackImpl) listener).forward(0, 0, "SUCCESS");
                        }
                    }
                }
            } else {
                // Somehow the lock is null
                ((GatewayCallbackImpl) listener).forward(1, 0, "No lock core information");
            }
        }
        
        if (key instanceof KeyedRequest) {
            if (key != null && key instanceof KeyedRequest) {
                KeyedRequest gateway = (KeyedRequest) key;
                
                LockManager.getInstance();
                
                // Delete locally
                if (false == gateway.isValid) {
                    boolean deleteSuccess = UnreportedDeviceManager.instance.deleteUnreported(session.context, key);
                    if (false == deleteSuccess) {
                    	((GatewayCallbackImpl) listener).forward(4, 0, "Fail to delete local gateway info.");
                    	
                    } else {
                    	((GatewayCallbackImpl) listener).forward(0, 0, "SUCCESS");
                    }
                    
                } else {
                    // Delete remotely
                    ApiResponse response = null;
                    LockStatReport request = new LockStatReport(gateway);
                    response = (LockStatReportResponse) new HttpTask(request).execute();
                    if (response == null) {
                        String message = LockStrings.getMessage("CommonNetworkNotReady");
                        ((GatewayCallbackImpl) listener).forward(1, 0, message);
                        
                    } else {
                        if (response.code != 0) {
                            String message = response.getMessage(session.context);
                            ((GatewayCallbackImpl) listener).forward(3, response.code, message);
                            
                        } else {
                            ((GatewayCallbackImpl) listener).forward(0, 0, "SUCCESS");
                        }
                    }
                }
            } else {
                // Somehow the gateway is null
                ((GatewayCallbackImpl) listener).forward(1, 0, "No gateway core information");
            }
        }
    }
}
