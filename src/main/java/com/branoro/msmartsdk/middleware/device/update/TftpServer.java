/*
 * Answers one TFTP request held in a received datagram. run reads the opcode, file name and mode
 * from it and confines the file to rootDir. It then replies from a fresh socket with a TFTP error
 * packet, or hands the transfer to TftpSender for a read request or TftpReceiver for a write
 * request. Bad-mode and missing-file outcomes go to the TftpListener, which is also passed to
 * TftpSender. The object is built with the request and root, then run is called; ackPacket keeps
 * the first acknowledgement of a write.
 */
package com.branoro.msmartsdk.middleware.device.update;

import android.util.Log;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class TftpServer
{
    /**
     * Status codes passed to TftpListener.onTftpStatus; within this class only STATUS_BAD_MODE and
     * STATUS_FILE_NOT_FIND are reported, always with 0 as the parameter.
     */
    public static  final int STATUS_ING = 1;

    public static  final int STATUS_BAD_MODE =  2;

    public static  final int STATUS_FILE_NOT_FIND =  3;

    public static  final int STATUS_SEND_FINISH =  4;

    public static  final int STATUS_SEND_OUTTIME =  5;

    public static final String SEND_PROGRESS="tftp.send.progress";

    TftpListener listener;
    public TftpServer(DatagramPacket requestPacket, String rootDir, TftpListener l)
    {
        this.requestPacket = requestPacket;
        this.rootDir = rootDir;
        listener=l;
    }
    
    /**
     * Directory that request names are joined to and confined within; null or empty turns off both
     * the prefix and the root check.
     */
    String rootDir = null;

    public interface TftpListener {
        public void onTftpStatus(int status, int param);
    }

    public void run()
    {
        LogUtils.e("TFTP.TftpServer","固件升级过程中:..."); 
        // Replies go to the client address and port taken from the request packet.
        int sendToPort = requestPacket.getPort();
        InetAddress sendToAddress = requestPacket.getAddress();
        DatagramSocket sendSocket;
        String filename;
        
        try
        {
            // An unbound socket gets a new local port, so the whole transfer runs on a port apart
            // from the one that received the request, as TFTP uses a new port per transfer.
            sendSocket = new DatagramSocket();
            byte[] buffer = requestPacket.getData();
            filename = getFileName(buffer);
            if((rootDir != null) && (!rootDir.isEmpty()))
            {
                // Joined with '/' as written, so a name such as "../x" is only stopped by the
                // canonical-path check below.
                filename = rootDir + '/' + filename;
            }
            LogUtils.i("TFTP.TftpServer","receive tftp client request: " + filename);
            // Checked before the mode and opcode, so a path leaving the root gets error code 2
            // (access violation) whatever the request type.
            if (!isInsideRoot(filename))
            {
                byte[] response = makeErrorData(2, "Access violation.");
                sendSocket.send ( new DatagramPacket ( response, response.length, sendToAddress, sendToPort));
                LogUtils.e("TFTP.TftpServer","File outside root dir: " + filename);
                return;
            }
            // Compared exactly, so "OCTET" or "netascii" is refused with error code 0 before the
            // opcode is examined, and any request type then reports STATUS_BAD_MODE.
            if (!getMode(buffer).equals("octet")) 
            { 
                byte[] response = makeErrorData(0, "Mode other than octet."); 
                sendSocket.send ( new DatagramPacket ( response, response.length, sendToAddress, sendToPort));
                LogUtils.e("TFTP.TftpServer","wrong mode,must be octet mode");  
                reportStatus(STATUS_BAD_MODE);
            } 
            else if (buffer[0] == 0 && buffer[1] == 1) 
            {                        
                // Opcode bytes 0,1 are a read request: the named file is sent to the client.
                LogUtils.e("TFTP.TftpServer","receive a read requeset");  
                try 
                { 
                    File file = new File(filename);
                    if (!file.exists())
                    { 
                        // Error code 1 is TFTP's file-not-found.
                        byte[] response = makeErrorData(1, "File not found.");
                        sendSocket.send ( new DatagramPacket( response, response.length, sendToAddress, sendToPort));
                        LogUtils.e("TFTP.TftpServer","File not found for " + filename);  
                        reportStatus(STATUS_FILE_NOT_FIND);
                    } 
                    else
                    { 
                        LogUtils.e("TFTP.TftpServer","固件升级过程中:TftpSender... ip&port:"+sendToAddress+":"+sendToPort  +" "+ filename);  
                        // TftpSender takes over the socket and the listener and carries out the
                        // whole file transfer from here.
                        new TftpSender(listener,sendToAddress,sendToPort, filename,sendSocket).send();

                    }                           
                } catch (Exception e) {
                    LogUtils.e("TFTP.TftpServer",Log.getStackTraceString(e));  
                } 
            }
            else if (buffer[0] == 0 && buffer[1] == 2) 
            { 
                // Write requests (opcode 0,2) never overwrite: an existing file gets error code 6.
                if (new File(filename).exists())
                {
                    byte[] response = makeErrorData(6, "File already exists.");
                    sendSocket.send ( new DatagramPacket( response, response.length, requestPacket.getAddress(), requestPacket.getPort()));
                    LogUtils.e("TFTP.TftpServer","File alread exists :  " + filename);  
                } 
                else 
                { 
                    DataOutputStream  receiveFileWriter = new DataOutputStream (new FileOutputStream (filename));
                    // Opcode 4 with block number 0 acknowledges the write request, inviting the
                    // client to send its first data block.
                    byte[] response = {0, 4, 0, 0} ;
                    LogUtils.e("TFTP.TftpServer","固件升级过程中:TftpReceiver...4 ip&port:"+sendToAddress+":"+sendToPort);  
                    ackPacket = new DatagramPacket ( response, 4, sendToAddress, sendToPort );
                    sendSocket.send ( ackPacket );
                    try {
                        // If receiving throws IOException, the partly written file is deleted and
                        // the exception rethrown to the outer handler, which logs it.
                        new TftpReceiver(sendToAddress,sendToPort, receiveFileWriter,sendSocket,1).receive();
                    } catch (IOException e) {
                        // A transfer that did not complete leaves no partial file behind.
                        new File(filename).delete();
                        throw e;
                    }
                } 
            } 
            else { 
                // Any other opcode, such as a data or acknowledgement packet arriving first, gets
                // error code 0.
                byte[] err = makeErrorData(0, "First packet must be RRQ or WRQ."); 
                sendSocket.send ( new DatagramPacket( err, err.length, sendToAddress, sendToPort ));
                LogUtils.e("TFTP.TftpServer","First packet must be RRQ or WRQ.");  
            }             
        }
        catch(Exception e)
        {
            LogUtils.e("TFTP.TftpServer",Log.getStackTraceString(e));  
        }
    }
    
    /**
     * Example "\0\1a\0octet\0": the first loop leaves i at 4, just past the name's zero, so j is
     * 4; the second loop ends with i at 10, and length 10-4-1 gives "octet". Both loops rely on
     * zero terminators inside the buffer.
     */
    public String  getMode(byte[] request)
    {
        int i = 2;
        // skip the zero-terminated file name
        while (request[i++] != 0)
        {                
        }
        int j = i;
        while (request[i++] != 0)
        {                
        }
        return new String(request, j, i - j - 1);        
    }
    
    /**
     * Reads bytes from offset 2 up to the first zero, casting each to a char, so every byte
     * becomes one character in the range 0-255.
     */
    public String getFileName(byte[] request)
    {
        String filename = "";
        int  i = 2;
        while (request[i] != (byte) 0)
        {
            filename +=  (char)request[i++] ;
        } 
        return filename;        
    }
    
    DatagramPacket requestPacket;
    
    DatagramPacket ackPacket;


 
    /**
     * Builds an ERROR packet: opcode 5, a two-byte error code whose high byte is 0, the message as
     * single bytes, then a zero terminator. The array is always 516 bytes and is sent whole, so
     * messages of up to 511 characters fit.
     */
    public byte[] makeErrorData(int errorCode, String message)
    {
        byte[] data = new byte[516];
        
        data[0] =  0;
        data[1] = 5;
        data[2] = 0;
        data[3] = (byte)errorCode;
        int j = 0;
        for(; j < message.length(); j++)
        {
            data[j+4] = (byte)message.charAt(j);
        }
        data[j+4] = 0;
        return data;
    }
    
    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing; adding the trailing
     * separator keeps a root of "/data/up" from matching "/data/update/x".
     */
    private boolean isInsideRoot(String path) throws IOException
    {
        if ((rootDir == null) || rootDir.isEmpty())
        {
            return true;
        }
        String base = new File(rootDir).getCanonicalPath();
        if (!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /**
     * Tells the listener of a status with 0 as the parameter; nothing happens when no listener was
     * given.
     */
    private void reportStatus(int status)
    {
        if(listener!=null)
        {
            listener.onTftpStatus(status, 0);
        }
    }
    
}
