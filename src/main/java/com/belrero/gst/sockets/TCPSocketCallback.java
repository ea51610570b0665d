/*
 * Callback contract for a TCP connection, covering connect, disconnect and received-bytes events,
 * with matching status codes.
 */
package com.belrero.gst.sockets;

public interface TCPSocketCallback {
	//连接断开
	public int TCP_DISCONNECTED = 0; 
	//连接成功
	public int TCP_CONNECTED = 1;
	//返回数据
	public int TCP_DATA = 2; 
	
	public void tcp_connected();
	
	public void tcp_disconnect();
	
	public void tcp_receive(byte b[]);
}
