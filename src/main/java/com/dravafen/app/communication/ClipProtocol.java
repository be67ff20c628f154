/*
 * Eagerly created singleton that owns one ReceiveProtocol, built once in the private constructor
 * and returned to every caller.
 */
package com.dravafen.app.communication;

public class ClipProtocol {
	private static ClipProtocol sInstance = new ClipProtocol();
	
	private final ReceiveProtocol mReceiveProtocol;
	
	public ReceiveProtocol getmReceiveProtocol() {
		return mReceiveProtocol;
	}


	private  ClipProtocol(){
		mReceiveProtocol=new ReceiveProtocol();
	}
	
	public static ClipProtocol getInstance(){
		return sInstance;
	}
}
