/*
 * Base for requests made through a RequestManager. It caches the AccountReq at construction and
 * holds one optional InitStackListener that subclasses notify of success or failure.
 */
package com.dravafen.app.shoe.server;

import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.RequestManager;

public abstract class BaseInitReq{

    protected final AccountReq mAccountReq;

    protected RequestManager mRequestManager;

    protected  CommonReq.InitStackListener mInitStackListener;

    public BaseInitReq(RequestManager requestManager){
        this.mRequestManager = requestManager;
        mAccountReq = mRequestManager.getmAccountReq();
    }

    /**
     * Only one listener is kept: adding another replaces the first, and subclasses must null-check
     * it.
     */
    public void addmInitStackListener(CommonReq.InitStackListener mInitStackListener){
        this.mInitStackListener = mInitStackListener;
    }

    public void removemInitStackListener(){
        mInitStackListener = null;
    }

    /*
     * 统计某天运动的信息
     * 默认参数是当天
     */
    public abstract void get_day_sportinfo(String pdate);
}
