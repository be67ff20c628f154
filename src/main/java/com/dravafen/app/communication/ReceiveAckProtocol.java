/*
 * Runs a timeout-and-resend loop for requests sent to a band through BleProxy. sendAckTimeOut
 * posts a message of the request's type that arrives one second later; on arrival the handler
 * bumps that type's static counter in RequestIndicator and, while the count is under RETY_COUNT,
 * repeats the request if the band is paired. At the limit, pending messages of that type are
 * dropped and the counter returns to zero. reSet cancels queued timeouts and clears counters.
 */
package com.dravafen.app.communication;

import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyLog;
import com.dravafen.app.dfu.BleAckCallBack;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.RequestIndicator;
import com.dravafen.app.storage.DataManager;

public class ReceiveAckProtocol extends MoreSportReceiveProtocol {

    private static final int MSG_DRegisterType = 1;
    private static final int MSG_DConnectionType = 2;
    public static final int MSG_DDfuType = 6;
    /**
     * Three deliveries end a cycle; the counters are static fields of RequestIndicator, so every
     * instance of this class shares them.
     */
    private static final int RETY_COUNT = 3;
    protected BleAckCallBack mBleAckCallBack;
    private static final int MSG_DataGuideType = 0;

    public static final int MSG_DFrontBackSwitchType = 3;
	public static final int MSG_DAlarmType = 7;

    public static final int MSG_DShakeStrengthType = 8;
    public static final int MGS_TIME = 10;
	public static final int MSG_SENSENVALUE = 9;

    
    public static final int MSG_DSitPostureType = 4;
    
    public static final int MSG_DLeaningType = 5;
    // Resends an unacknowledged request, giving up after RETY_COUNT attempts
    protected Handler mAckHandler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that creates this
        // object, so that thread must have one. The handler itself never reposts a message; a
        // later check happens only if sendAckTimeOut is called again.
        @Override
        public void handleMessage(Message msg) {
            BleProxy b = BleProxy.getInstance();
            switch (msg.what) {
                // Guide, register, connection and DFU timeouts are consumed with no counting and
                // no resend.
                case MSG_DataGuideType: {

                    break;
                }
                case MSG_DRegisterType: {

                    break;
                }
                case MSG_DConnectionType: {
                  
                    break;
                }
                case MSG_DDfuType: {

                    break;
                }
                // This case resends before checking the limit, so deliveries 1, 2 and 3 each call
                // startFetchTimedata with arg1, and the third then also cancels and resets.
                case MSG_DFrontBackSwitchType: {
                	RequestIndicator.CFrontBackSwitchType++;
                	VolleyLog.e(" mode switch count="+RequestIndicator.CFrontBackSwitchType);
                	if (b.isPaired()) {
                		b.startFetchTimedata(msg.arg1);
                	}
                	if (RequestIndicator.CFrontBackSwitchType >= RETY_COUNT) {
            			
            			mAckHandler.removeMessages(MSG_DFrontBackSwitchType);
            			
            			RequestIndicator.CFrontBackSwitchType = 0;
            		}
                	
                	break;
                }
                // Here the limit check comes first: deliveries 1 and 2 resend, and delivery 3 only
                // cancels and resets, giving at most two resends per cycle. The cases below follow
                // the same order.
                case MGS_TIME: {
                	RequestIndicator.TIME2TIME3++;
                
					
                	if (RequestIndicator.TIME2TIME3 >= RETY_COUNT) {
						
						mAckHandler.removeMessages(MGS_TIME);
				
                		RequestIndicator.TIME2TIME3 = 0;
					} else {
						if (b.isPaired()) {
							b.startTimeData();
                    
						}
					}
                	
                	break;
                }
                case MSG_DSitPostureType: {
                	RequestIndicator.CSitPostureType++;
                	
                	if (RequestIndicator.CSitPostureType >= RETY_COUNT) {
            			
            			mAckHandler.removeMessages(MSG_DSitPostureType);
            			
            			RequestIndicator.CSitPostureType = 0;
            		} else {
            			if (b.isPaired()) {
            				b.startPassTimedata(msg.arg1);
            				
            			}
					}
                	break;
                } 
                case MSG_DLeaningType: {
                	RequestIndicator.CLeaningType++;
                	if (RequestIndicator.CLeaningType >= RETY_COUNT) {
            			
            			mAckHandler.removeMessages(MSG_DLeaningType);
            			
            			RequestIndicator.CLeaningType = 0;
            		} else {
            			if (b.isPaired()) {
            				b.startLeaningdata();
            			
            			}
            		}
                	break;
                }
				case MSG_DAlarmType:
                {

					RequestIndicator.CAlarmSetType++;
					if (RequestIndicator.CAlarmSetType >= RETY_COUNT) {
            			
            			mAckHandler.removeMessages(MSG_DAlarmType);
            		
            			RequestIndicator.CAlarmSetType = 0;
            		} else {
						if (b.isPaired()) {
							// The alarm list is reloaded from DataManager for the inherited mUid
							// at each resend rather than carried in the message.
							b.syncAlarm(DataManager.getInstance().getAlarmItems(mUid));
						}
            		}
					break;
				}

                case  MSG_DShakeStrengthType: {
                	
                	RequestIndicator.CShakeStrengthType++;
                	if (RequestIndicator.CShakeStrengthType >= RETY_COUNT) {
            			
            			mAckHandler.removeMessages(MSG_DShakeStrengthType);
            	
            			RequestIndicator.CShakeStrengthType = 0;
            		} else {
            			if (b.isPaired()) {
            				b.startShakeStrength(msg.arg1);
              					
            			}
            		}
                	break;
                }
                case MSG_SENSENVALUE:
                {
					RequestIndicator.SENSENVALUE++;
					if (RequestIndicator.SENSENVALUE >= RETY_COUNT) {

						mAckHandler.removeMessages(MSG_SENSENVALUE);

						RequestIndicator.SENSENVALUE = 0;
					} else {
						if (b.isPaired()) {
							b.startSensendata(msg.arg1);
						}
					}
					break;
				}
                // Other what values go to Handler's own handleMessage, which does nothing.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * type becomes msg.what and timeout is copied into both arg1 and arg2; it is not the delay,
     * which is fixed at 1000 ms. Resending cases pass arg1 on, so a timeout of 2 for
     * MSG_DShakeStrengthType reaches startShakeStrength(2).
     */
    public void sendAckTimeOut(int type,int timeout) {
        Message msg = mAckHandler.obtainMessage(type, timeout, timeout);
        mAckHandler.sendMessageDelayed(msg, 1000);
    }

    public void initAckCallbACK(BleAckCallBack mBleAckCallBack1) {

        mBleAckCallBack = mBleAckCallBack1;
    }

	/**
	 * Drops queued timeout messages and zeroes the retry counters, so a later request starts
	 * counting again from zero.
	 */
	@Override
	public void reSet() {
		mAckHandler.removeMessages(MSG_DConnectionType);
		mAckHandler.removeMessages(MSG_DDfuType);
		mAckHandler.removeMessages(MSG_DFrontBackSwitchType);
		mAckHandler.removeMessages(MSG_DLeaningType);
		mAckHandler.removeMessages(MSG_DRegisterType);
		mAckHandler.removeMessages(MSG_DSitPostureType);
		mAckHandler.removeMessages(MSG_DAlarmType);
		mAckHandler.removeMessages(MSG_DShakeStrengthType);
		mAckHandler.removeMessages(MGS_TIME);
		RequestIndicator.TIME2TIME3=0;
		RequestIndicator.CFrontBackSwitchType=0;
		RequestIndicator.CLeaningType=0;
		RequestIndicator.SENSENVALUE=0;
		RequestIndicator.CSitPostureType=0;
		RequestIndicator.CAlarmSetType=0;

	}

}
