/*
 * Moves bytes over a BLE GATT connection. Incoming notifications are queued by onDataReceived and
 * taken by receiveData, while sendData writes a buffer in 20-byte chunks to the write
 * characteristic and waits on writeLock after each write. Both paths count failures in
 * BluetoothErrorMonitor, and clearData drops anything still queued.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import codec.HexUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class BleDataTransport extends BleConnection implements BlePacket {
    public LinkedBlockingQueue<byte[]> dataQueue;
    /**
     * Used as the offer timeout in onDataReceived; on this unbounded queue, offer returns at once.
     */
    public static Long receiveTimeoutMs = 3000L;

    /**
     * Length of each poll in receiveData, so the state check runs about every 100 ms.
     */
    public static Long pollTimeoutMs = 100L;

    public BleDataTransport(Context context, BleTask task, long id, BleGatt gatt, DeviceBase device, int connectionType) {
        super(context, task, id, gatt, device, connectionType);
        this.dataQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Returns the next queued packet, or null after timeoutMs. Polling in 100 ms slices lets the
     * loop notice a dropped connection: it quits early if the queue is empty and state is not 4.
     * Every null return, early or not, logs a timeout and adds one error count.
     */
    public final byte[] receiveData(long timeoutMs) {
        byte[] data = null;
        long timeout = timeoutMs + System.currentTimeMillis();
        while (System.currentTimeMillis() < timeout) {
            try {
                data = this.dataQueue.poll(pollTimeoutMs, TimeUnit.MILLISECONDS);

                if (data != null) {
                    return data;
                }

                // Stop waiting once nothing is queued and the connection is no longer in state 4
                if (dataQueue.size() == 0 && state != 4) {
                    Log.e("u1", "Connection state changed when receiving data, dataQueue size: " + dataQueue.size());
                    break;
                }
            }
            catch (Exception ex) {
                Log.e("u1", "Error when receiving data: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        Log.e("u1", "Retrieve data timeout.");
        BluetoothErrorMonitor.instance.incrementErrorCount();
        return null;
    }

    /**
     * Returns true once every chunk is written, or false at the first failure, with errorMessage
     * set for service, characteristic and write failures. An empty array sends nothing and returns
     * true.
     */
    public final boolean sendData(byte[] writeBytes) {
        if (LogUtil.debugEnabled) {
            LogUtil.logVerbose("u1", "Sending data...");
        }
        int offset = 0;
        int remaining = writeBytes.length;
        while (remaining > 0) {
            // Data is written in chunks of at most 20 bytes
            int sendLength = 20 > remaining ? remaining : 20;

            // For example, 45 bytes go out as chunks of 20, 20 and 5.
            byte[] chunk = new byte[sendLength];
            System.arraycopy(writeBytes, offset, chunk, 0, sendLength);

            boolean written = true;
            ServiceHandle service;
            CharacteristicHandle characteristic;

            // Locking this object serialises chunk writes by concurrent callers of sendData. This
            // monitor stays held during the writeLock wait as well.
            synchronized (this) {
                if (this.gatt == null) {
                    Log.w("k3", "BLE service not initialized when writeRXCharacteristic");
                    written = false;
                } else {
                    service = gatt.getService(this.address, SERVICE_UUID);
                    if (service == null) {
                        errorMessage = "Rx service not found in writeRXCharacteristic!";
                        written = false;
                    } else {
                        characteristic = service.findCharacteristic(WRITE_UUID);
                        if (characteristic == null) {
                            errorMessage = "Rx charateristic not found in writeRXCharacteristic!";
                            written = false;
                        } else {
                            if (!characteristic.writeValue(chunk)) {
                                errorMessage = "Fail to set RxChar value.";
                                written = false;
                            } else {
                                if (!gatt.writeCharacteristic(this.address, characteristic)) {
                                    errorMessage = "Fail to write RxChar Characteristic.";
                                    written = false;
                                } else {
                                    synchronized (writeLock) {
                                        try {
                                            // Waits up to waitTimeoutMs for a notify on writeLock
                                            // before the next chunk; a timeout or interrupt is not
                                            // treated as a failure.
                                            this.writeLock.wait(waitTimeoutMs);
                                        }
                                        catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            if (!written) {
                Log.e("u1", "Failed to writeRXCharacteristic.");

                // Record write error
                BluetoothErrorMonitor.instance.incrementErrorCount();
                return false;
            }
            if (LogUtil.debugEnabled) {
                LogUtil.logVerbose("u1", "TX: " + HexUtil.toDump(chunk));
            }
            offset += sendLength;
            remaining -= sendLength;
        }
        return true;
    }

    public final void clearData(){
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("u1", "Clear data, currently size: " + this.dataQueue.size());
        }
        this.dataQueue.clear();
    }
    
    @Override
    public final void onDataReceived(byte[] data) {
        if (LogUtil.debugEnabled) {
            LogUtil.logVerbose("u1", "Receiving GATT data, size: " + data.length);
        }

        try {
            if (LogUtil.debugEnabled) {
                LogUtil.logVerbose("u1", "RX: " + HexUtil.toDump(data));
            }
            // Each notification is queued as one packet, and receiveData hands packets out in
            // arrival order.
            dataQueue.offer(data, receiveTimeoutMs, TimeUnit.MILLISECONDS);
            if (LogUtil.debugEnabled) {
                LogUtil.logVerbose("u1", "Finish buffering GATT data: " + dataQueue.size());
            }
        }
        catch (Exception ex) {
            Log.e("u1", "Errors when offering data to queue: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Exposes the same state value that receiveData checks against 4.
     */
    @Override
    public final int getConnectionState() {
        return this.state;
    }
}
