/*
 * Runnable that writes one string, encoded with the platform default charset, into a piped output
 * stream. It then flushes and closes the stream so the reading side sees end of stream.
 */
package com.fenrito.mobile.server.datasync;

import java.io.PipedOutputStream;

public class PipedWriter implements Runnable{
	
	private PipedOutputStream pos = null;
	
	private String xml = null;
	
	public PipedWriter(PipedOutputStream pos,String xml){

		this.pos = pos;
		this.xml = xml;
		
	}
	
	@Override
	public void run() {
		
		try{
			System.out.println("i"+Thread.currentThread().getId());
			pos.write(xml.getBytes());
			pos.flush();
			pos.close();
			
			Exception ex = new Exception("abc");
			ex.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
