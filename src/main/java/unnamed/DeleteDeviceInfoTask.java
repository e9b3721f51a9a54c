/*
 * Deletes a lock or gateway record on a background thread and reports through the listener as
 * onDone(status, serverCode, message). Local files for the device are cleared first. A record
 * never synced to the server is then removed from the unreported store; a synced one is deleted
 * with a blocking HTTP request. Status 0 means success, 1 means the network is not ready or there
 * is no device, 3 means a server error with its code, and 4 means the local delete failed.
 */
package unnamed;

import android.util.Log;

import app.init.LockStrings;

public final class DeleteDeviceInfoTask implements Runnable {

    public GatewayOperationCallback callback;

    public DeleteDeviceInfoTask(GatewayOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
    	GatewayActivateTask session = this.callback.owner;
    	GatewayActivateTask.GatewayCallback listener = this.callback.callback;
    	LockController key = this.callback.device;
    	
    	
        if (key != null) {
            try {
                String serialNumber = session.taskManager.serialNumber;
                // Cleanup errors are logged and swallowed, so the store or server delete still
                // runs.
                LocalFileCleaner.clearLocalFiles(session.context, serialNumber, key);
            } catch (Exception e) {
                Log.w("p4", "Error when handle deleted lock: " + e.getMessage());
            }
        }
        
        // A null key, or one of another type, takes this branch and is reported as code 1.
        if (!(key instanceof KeyedRequest)) {
            // UnsyncedKey is the lock path. Any other non-KeyedRequest value gets the "no lock"
            // report.
            if (key != null && key instanceof UnsyncedKey) {
                UnsyncedKey lockGatewayKey = (UnsyncedKey) key;
                
                LockManager.getInstance();
                
                // Delete locally
                if (false == lockGatewayKey.synced) {
                    // The record never reached the server, so only the local unreported copy is
                    // removed and no network call is made.
                    boolean deleteSuccess = UnreportedDeviceManager.instance.deleteUnreported(session.context, key);
                    if (false == deleteSuccess) {
                    	((ResultForwarder) listener).onDone(4, 0, "Fail to delete local lock info.");
                    	
                    } else {
                    	((ResultForwarder) listener).onDone(0, 0, "SUCCESS");
                    }
                    
                } else {
                    // Delete remotely
                    ApiResponse response = null;
                    ScanSession request = new ScanSession(lockGatewayKey);
                    // execute() blocks this worker thread. A null response is reported as the
                    // network not being ready.
                    response = (JsonAckResponse) new HttpTask(request).execute();
                    if (response == null) {
                        String message = LockStrings.getMessage("CommonNetworkNotReady");
                        ((ResultForwarder) listener).onDone(1, 0, message);
                        
                    } else {
                        // A nonzero server code is passed on together with its resolved text from
                        // ApiResponse.getMessage.
                        if (response.code != 0) {
                            String message = response.getMessage(session.context);
                            ((ResultForwarder) listener).onDone(3, response.code, message);
                            
                        } else {
                            ((ResultForwarder) listener).onDone(0, 0, "SUCCESS");
                        }
                    }
                }
            } else {
                // Somehow the lock is null
                ((ResultForwarder) listener).onDone(1, 0, "No lock core information");
            }
        }
        
        // This is a separate check rather than an else. The two branches exclude each other by
        // type, so each run makes exactly one onDone call.
        if (key instanceof KeyedRequest) {
            if (key != null && key instanceof KeyedRequest) {
                KeyedRequest gateway = (KeyedRequest) key;
                
                LockManager.getInstance();
                
                // Delete locally
                if (false == gateway.synced) {
                    // Same local-or-remote split as for locks.
                    boolean deleteSuccess = UnreportedDeviceManager.instance.deleteUnreported(session.context, key);
                    if (false == deleteSuccess) {
                    	((ResultForwarder) listener).onDone(4, 0, "Fail to delete local gateway info.");
                    	
                    } else {
                    	((ResultForwarder) listener).onDone(0, 0, "SUCCESS");
                    }
                    
                } else {
                    // Delete remotely
                    ApiResponse response = null;
                    LockStatReport request = new LockStatReport(gateway);
                    // Remote gateway deletion uses LockStatReport, and its reply is cast to
                    // StatReportResponse.
                    response = (StatReportResponse) new HttpTask(request).execute();
                    if (response == null) {
                        String message = LockStrings.getMessage("CommonNetworkNotReady");
                        ((ResultForwarder) listener).onDone(1, 0, message);
                        
                    } else {
                        if (response.code != 0) {
                            String message = response.getMessage(session.context);
                            ((ResultForwarder) listener).onDone(3, response.code, message);
                            
                        } else {
                            ((ResultForwarder) listener).onDone(0, 0, "SUCCESS");
                        }
                    }
                }
            } else {
                // Somehow the gateway is null
                ((ResultForwarder) listener).onDone(1, 0, "No gateway core information");
            }
        }
    }
}
