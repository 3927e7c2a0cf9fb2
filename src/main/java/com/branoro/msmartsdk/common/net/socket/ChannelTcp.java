/*
 * Carries framed binary messages over one TCP connection to a device, using either a plain
 * java.net.Socket or an SstSocket as chosen by BuildConfig.SST_ENABLE at each call. init opens the
 * connection in up to five attempts and send writes raw bytes. receive reads what arrived, cuts it
 * into frames using the header and length that MessageManager reports, and hands each whole frame
 * to the inherited receiver through dispatchReceive. Frames split across reads wait in
 * pendingBuffer, with bufferOffset as its fill level; this state and the timeout and heartbeat
 * counters are cleared by init and uninit. Stream errors, end of stream, repeated read timeouts
 * and a stale heartbeat all call uninit, which closes the socket and tells the listener.
 */
package com.branoro.msmartsdk.common.net.socket;

import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstSocket;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.MessageManager;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ChannelTcp extends ChannelBio {
    /**
     * The plain socket, used only when SST is off; it is null before init and after uninit.
     */
    Socket socket;
    /**
     * Counts read timeouts in a row. Any read that returns data resets it, as do init and uninit,
     * and the third one in a row closes the channel.
     */
    int soTimeoutCount;
    /**
     * Holds the start of a frame that did not fully arrive in one read. It is created with 512
     * bytes, so a longer frame fails checkLength, and it is null when nothing is pending.
     */
    byte[] pendingBuffer;
    /**
     * Number of valid bytes at the front of pendingBuffer; new bytes for the pending frame are
     * appended at this index.
     */
    int bufferOffset;
    /**
     * Sends since data was last received; together with beatStartTime it decides when the peer
     * counts as silent.
     */
    int sendCount = 0;
    /**
     * Time in milliseconds of the first send since data was last received; 0 means the heartbeat
     * clock is not running.
     */
    long beatStartTime = 0;
    /**
     * Secure socket used instead of socket when BuildConfig.SST_ENABLE is true; null before
     * connectSst and after closeSst.
     */
    private SstSocket sstSocket = null;

    /**
     * Gets onConnected and onDisconnected with serialNumber, host and port.
     */
    private OnChannelTcpListener listener;
    private final String serialNumber;

    /**
     * Leaves listener null, so init and uninit fire no callbacks, and log lines show an empty
     * serial number.
     */
    public ChannelTcp() {
        this.serialNumber = "";
    }

    public ChannelTcp(String serialNumber, OnChannelTcpListener listener) {
        this.serialNumber = serialNumber;
        this.listener = listener;
    }

    /**
     * Combines the socket with the parent's description; the send and receive log lines append
     * this text.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ChannelTcp<");
        sb.append("mSocket:").append(socket);
        sb.append(super.toString());
        sb.append(">");
        return sb.toString();
    }

    /**
     * Returns -1 for an empty host before touching the parent state. Otherwise the parent records
     * host and port, which later appear as mHost and mPort, and then the SST or plain path
     * connects. The plain path returns 0 on the first success, or else the code of the last failed
     * attempt: 3 for an unknown host, 91 for another I/O error, 90 for anything else.
     */
    @Override
    public int init(String ip, int port) {
        int connectCount = 5;
        if (TextUtils.isEmpty(ip)) {
            LogUtils.e("ChannelTcp", "host:" + ip + " port:" + port + ",error,return");
            return -1;
        }
        super.init(ip, port);
        if (BuildConfig.SST_ENABLE) {
            return connectSst(ip, port);
        } else {
            LogUtils.d("ChannelTcp", "init ip:" + ip + " | sn = " + serialNumber);
            int result = -1;
            int testResult = -1;
            // Up to five attempts. Each one clears framing and heartbeat state so nothing from an
            // earlier connection carries into the new one.
            for (int i = 0; i < connectCount; i++) {
                try {
                    pendingBuffer = null;
                    bufferOffset = 0;
                    soTimeoutCount = 0;
                    sendCount = 0;
                    beatStartTime = 0;
                    socket = new Socket();
                    if (socket != null) {
                        InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
                        // The connect waits at most 3000 ms.
                        socket.connect(socketAddress, 3000);
                    } else if (Util.ping(ip, 1)) {
                        socket = new Socket(ip, port);
                    } else {
                        throw new Exception("check host fail " + ip);
                    }
                    socket.setKeepAlive(true);
                    // A read blocks at most 15000 ms; after that receive gets a
                    // SocketTimeoutException and counts it.
                    socket.setSoTimeout(15000);
                    testResult = 0;
                    break;
                } catch (UnknownHostException e) {
                    LogUtils.e("ChannelTcp", "init exception :" + e.getMessage());
                    testResult = 3;
                } catch (IOException e) {
                    LogUtils.e("ChannelTcp", "init exception :" + e.getMessage());
                    testResult = 91;
                } catch (Exception e) {
                    LogUtils.e("ChannelTcp", "init exception :" + e.getMessage());
                    testResult = 90;
                }
                // Reached only after a failed attempt, because success breaks out of the loop. It
                // closes the half-made socket and also sends onDisconnected for each failure.
                this.uninit();
            }
            result = testResult;
            // Runs after the loop with whatever result the attempts left, so callers must read the
            // return value to tell success from failure.
            if (listener != null) {
                listener.onConnected(serialNumber, this.mHost, this.mPort);
            }
            return result;
        }
    }

    /**
     * Parent cleanup runs first, then the socket for the active mode is closed. The plain path
     * returns 0, or 91 or 90 if close throws, and in that case the socket reference is still
     * dropped. The listener hears onDisconnected on each call, including calls made after failed
     * connect attempts and after send or receive errors.
     */
    @Override
    public int uninit() {
        super.uninit();
        if (BuildConfig.SST_ENABLE) {
            LogUtils.i("ChannelTcp", "我是tcp关闭");
            return closeSst();
        } else {
            LogUtils.i("ChannelTcp", "uninit ip = " + mHost + " | sn = " + serialNumber);
            int result = -1;
            // Here ok marks that close threw, so the reference still has to be cleared below.
            boolean ok = false;
            try {
                pendingBuffer = null;
                bufferOffset = 0;
                soTimeoutCount = 0;
                sendCount = 0;
                beatStartTime = 0;
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                result = 0;
            } catch (IOException e) {
                LogUtils.e("ChannelTcp", "uninit exception :" + e.getMessage());
                ok = true;
                result = 91;
            } catch (Exception e) {
                LogUtils.e("ChannelTcp", "uninit exception :" + e.getMessage());
                ok = true;
                result = 90;
            }
            if (ok) {
                socket = null;
            }
            if (listener != null) {
                listener.onDisconnected(serialNumber, this.mHost, this.mPort);
            }

            return result;
        }
    }

    /**
     * Writes the whole array and flushes it. A channel that is not ok returns 90 without closing
     * anything; an IOException returns 91 and any other exception returns 56, both after uninit.
     */
    @Override
    public int send(byte[] data) {
        if (BuildConfig.SST_ENABLE) {
            return sendSst(data);
        } else {
            int result = -1;
            boolean ok = false;
            try {
                if (this.isOk()) {
                    OutputStream ouStream = socket.getOutputStream();
                    ouStream.write(data);
                    ouStream.flush();
                    // Starts the heartbeat clock at the first send after data was last received;
                    // receive sets it back to 0.
                    if (beatStartTime == 0) beatStartTime = System.currentTimeMillis();
                    long span = System.currentTimeMillis() - beatStartTime;
                    // sendCount++ compares the old value, so this check first passes on the fifth
                    // send since data came in. Example: the first send at t=0 sets beatStartTime;
                    // if the fifth send comes at t=31 s, span is 31000, which is above 30000, so
                    // the channel is closed. This call still returns 0 because the write itself
                    // worked.
                    if (sendCount++ > 3 && span > 30 * 1000) {
                        LogUtils.d("ChannelTcp", "send beat timeout uninit :" + this);
                        this.uninit();
                    } else {
                        LogUtils.d("ChannelTcp", "send beat timing mSendCount:" + sendCount + ",span:" + span + this);
                    }
                    result = 0;
                } else {
                    LogUtils.d("ChannelTcp", "send not ok mSocket:" + socket + this);
                    ok = false;
                    result = 90;
                }
            } catch (IOException e) {
                LogUtils.e("ChannelTcp", "send exception :" + e.getMessage());
                ok = true;
                result = 91;
            } catch (Exception e) {
                LogUtils.e("ChannelTcp", "send exception :" + e.getMessage());
                ok = true;
                result = 56;
            }
            if (ok) {
                this.uninit();
            }
            return result;
        }
    }

    /**
     * Reads once and splits the bytes into frames. Returns 0 when the read finished or the channel
     * was not ok, 91 after a timeout or I/O error, and 90 after any other exception.
     */
    @Override
    public int receive(int timeout) {
        int result = -1;
        boolean ok = false;
        if (BuildConfig.SST_ENABLE) {
            return receiveSst();
        } else {
            try {
                if (isOk()) {
                    InputStream ouStream = socket.getInputStream();
                    byte[] buffer = null;
                    byte[] length256 = new byte[256];
                    // A single read of at most 256 bytes. A return of -1 at end of stream goes to
                    // the else branch below and closes the channel.
                    int length = ouStream.read(length256);
                    buffer = length256;
                    if (length > 0) {

                        // i is never negative, so the loop runs exactly while unread bytes remain
                        // in buffer (length > 0). Each branch either takes bytes from the front
                        // and shifts the rest down, or breaks.
                        for (int i = 0; i < length || length > 0; i++) {
                            // The code treats 0 as a frame header at the front of buffer, a
                            // positive value as the count of bytes before the next header, and a
                            // negative value as no header in buffer.
                            int result1 = MessageManager.GetMessageHeader(buffer);
                            if (result1 == 0) {
                                // The declared length must be between 1 and Short.MAX_VALUE;
                                // otherwise an IOException ends the read and closes the channel.
                                checkLength(MessageManager.GetMessageLength(buffer), Short.MAX_VALUE);
                                // Exactly one whole frame was read: dispatch a copy and drop any
                                // pending partial frame.
                                if (MessageManager.GetMessageLength(buffer) == length) {
                                    byte[] buffer2 = new byte[length];
                                    System.arraycopy(buffer, 0, buffer2, 0, length);
                                    this.dispatchReceive(buffer2);
                                    bufferOffset = 0;
                                    pendingBuffer = null;
                                    break;
                                } else if (MessageManager.GetMessageLength(buffer) < length) {
                                    short messageLength = MessageManager.GetMessageLength(buffer);
                                    byte[] buffer2 = new byte[messageLength];
                                    System.arraycopy(buffer, 0, buffer2, 0, messageLength);
                                    this.dispatchReceive(buffer2);
                                    length -= messageLength;
                                    //移动，还差前面的
                                    System.arraycopy(buffer, messageLength, buffer, 0, length);
                                    bufferOffset = 0;
                                    pendingBuffer = null;
                                } else {
                                    // The frame is longer than what was read, so keep the bytes
                                    // and wait. Example: the header says 60 and 40 bytes were
                                    // read, so bufferOffset becomes 40.
                                    LogUtils.w("ChannelTcp", "TCP receive not end:" + Util.bytesToHexString(pendingBuffer) + ",mOffset" + bufferOffset + ",length256" + Util.bytesToHexString(length256));
                                    if (pendingBuffer == null) pendingBuffer = new byte[512];
                                    // Copies to offset 0, so any earlier pending bytes are
                                    // replaced by this new frame start.
                                    checkLength(length, pendingBuffer.length);
                                    System.arraycopy(buffer, 0, pendingBuffer, 0, length);
                                    bufferOffset = length;
                                    break;
                                }
                            } else {
                                // No header at the front: these are either the rest of the pending
                                // frame or bytes to skip.
                                LogUtils.w("ChannelTcp", "TCP receive not begin:" + Util.bytesToHexString(pendingBuffer) + ",mOffset" + bufferOffset + ",length256" + Util.bytesToHexString(length256));
                                if (pendingBuffer != null) {
                                    // No header anywhere in buffer, so all bytes count as the rest
                                    // of the pending frame. Continuing the 60-byte example, a
                                    // 20-byte read brings bufferOffset to 60 and length to 0.
                                    if (result1 < 0) {
                                        checkLength(bufferOffset + length, pendingBuffer.length);
                                        System.arraycopy(buffer, 0, pendingBuffer, bufferOffset, length);
                                        bufferOffset += length;
                                        length = 0;
                                    } else {
                                        // A header sits result1 bytes in. Those leading bytes
                                        // finish the pending frame, and the rest is shifted to the
                                        // front for the next pass.
                                        checkLength(bufferOffset + result1, pendingBuffer.length);
                                        System.arraycopy(buffer, 0, pendingBuffer, bufferOffset, (int) result1);
                                        bufferOffset += result1;
                                        length -= result1;
                                        System.arraycopy(buffer, (int) result1, buffer, 0, length);
                                    }

                                    // The total length comes from the header saved at the front of
                                    // pendingBuffer, and checkLength makes sure it fits in the 512
                                    // bytes.
                                    short messageLength = MessageManager.GetMessageLength(pendingBuffer);
                                    checkLength(messageLength, pendingBuffer.length);
                                    // The frame in pendingBuffer is still incomplete, so bytes left
                                    // in buffer belong to it up to its length. If it is still
                                    // incomplete after that, keep it and wait for the next read.
                                    if (messageLength > bufferOffset) {
                                        if (length <= 0) {
                                            break;
                                        }
                                        int take = Math.min(messageLength - bufferOffset, length);
                                        System.arraycopy(buffer, 0, pendingBuffer, bufferOffset, take);
                                        bufferOffset += take;
                                        length -= take;
                                        System.arraycopy(buffer, take, buffer, 0, length);
                                        if (messageLength > bufferOffset) {
                                            break;
                                        }
                                    }
                                    // The pending frame is complete: dispatch exactly
                                    // messageLength bytes and move any surplus to the front. In
                                    // the example, messageLength 60 equals bufferOffset 60, so
                                    // bufferOffset drops to 0 and the buffer is released.
                                    byte[] buffer2 = new byte[messageLength];
                                    System.arraycopy(pendingBuffer, 0, buffer2, 0, messageLength);
                                    this.dispatchReceive(buffer2);
                                    LogUtils.i("ChannelTcp", "receive data:" + Util.bytesToHexString(buffer2));
                                    System.arraycopy(pendingBuffer, messageLength, pendingBuffer, 0, pendingBuffer.length - messageLength);
                                    bufferOffset -= messageLength;
                                    if (bufferOffset == 0) {
                                        pendingBuffer = null;
                                    }
                                } else {
                                    // Nothing is pending and there is no header at the front. Only
                                    // a single byte is kept as a possible frame start; two or more
                                    // headerless bytes are not kept, and the loop ends.
                                    if (result1 <= 0) {
                                        if (length < 2) {
                                            pendingBuffer = new byte[512];
                                            bufferOffset = length;
                                            System.arraycopy(buffer, 0, pendingBuffer, 0, length);
                                        }
                                        break;
                                    }
                                    // A header was found further in: skip the bytes before it and
                                    // parse again starting from the header.
                                    length -= result1;
                                    System.arraycopy(buffer, (int) result1, buffer, 0, length);
                                }
                            }
                        }
                        // Any data counts as a sign of life from the peer, so the timeout and
                        // heartbeat counters restart.
                        soTimeoutCount = 0;
                        sendCount = 0;
                        beatStartTime = 0;
                        ok = false;
                    } else {
                        // The read gave no bytes, as at end of stream; setting ok makes the block
                        // below close the channel.
                        LogUtils.e("ChannelTcp", "receive <= 0 Length:" + length + socket + this);
                        ok = true;
                    }
                } else {
                    // Not connected, so there is nothing to read; returns 0 without closing.
                    ok = false;
                }
                result = 0;
            } catch (SocketTimeoutException e) {
                // Each 15 s read timeout is counted. The third in a row (count goes 1, 2, 3)
                // closes the channel, so about 45 s of silence is tolerated. Earlier timeouts
                // return 91 and leave the channel open.
                LogUtils.e("ChannelTcp", "receive SocketTimeoutException | mSoTimeoutCount =" + soTimeoutCount + " | ip = " + mHost + " | sn = " + serialNumber);
                if (++soTimeoutCount > 2) {
                    ok = true;
                    soTimeoutCount = 0;
                } else {
                    ok = false;
                }
                result = 91;
            } catch (IOException e) {
                LogUtils.e("ChannelTcp", "receive exception :" + e.getMessage() + " ip = " + mHost + " | sn = " + serialNumber);
                ok = true;
                result = 91;
            } catch (Exception e) {
                LogUtils.e("ChannelTcp", "receive exception :" + e.getMessage() + " ip = " + mHost + " | sn = " + serialNumber);
                ok = true;
                result = 90;
            }
            if (ok) {
                // Closing here also clears pendingBuffer, so a partial frame is lost along with
                // the connection.
                this.uninit();
            }
            return result;
        }
    }


    /**
     * The SST socket must also have finished its handshake; the plain socket must be open, bound
     * and connected.
     */
    @Override
    public boolean isOk() {
        boolean result = false;
        if (BuildConfig.SST_ENABLE) {
            result = sstSocket != null &&
                    sstSocket.isBound() &&
                    sstSocket.isConnected() &&
                    sstSocket.isHandShakeOver();
        } else {
            result = socket != null &&
                    !socket.isClosed() &&
                    socket.isBound() &&
                    socket.isConnected();
        }
        return result;
    }

    /**
     * Accepts values from 1 to capacity. Example: with capacity 512 it accepts 512 but throws for
     * 0 or 513. Throwing IOException sends the error to the receive catch that closes the channel.
     */
    private static void checkLength(int length, int capacity) throws IOException {
        if (length <= 0 || length > capacity) {
            throw new IOException("invalid message length:" + length);
        }
    }

    /**
     * Passes one frame to the inherited mReceiver and returns -1 if there is none. An exception
     * from the receiver is logged and gives 1, so it does not reach the receive catch that would
     * close the connection. Each frame passed in is a fresh copy.
     */
    private int dispatchReceive(byte[] object) {
        int result = -1;
        try {
            result = mReceiver != null ? mReceiver.onReceive(object) : -1;
        } catch (Exception e) {
            LogUtils.e("ChannelTcp", "onReceive exception :" + e.getMessage());
            result = 1;
        }
        return result;
    }

    /**
     * Uses the same five-attempt loop as the plain path, but over SstSocket, and returns 0, 3, 91
     * or 90 the same way. A false return from sstConnect ends the attempts at once with the result
     * left so far (-1 on the first attempt) and skips the uninit below.
     */
    private int connectSst(String ip, int port) {
        int result = -1;
        LogUtils.d("ChannelTcp", "initSSTTCP init ip:" + ip + " | sn = " + serialNumber + " port:" + port + " thread:" + Thread.currentThread());
        int connectCount = 5;
        for (int i = 0; i < connectCount; i++) {
            try {
                pendingBuffer = null;
                bufferOffset = 0;
                soTimeoutCount = 0;
                sendCount = 0;
                beatStartTime = 0;
                sstSocket = new SstSocket();
                if (sstSocket != null) {
                    InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
                    boolean isConnect = sstSocket.sstConnect(socketAddress, 3000);
                    if (!isConnect) {
                        LogUtils.e("ChannelTcp", "initSSTsstConnect error isConnect:" + isConnect);
                        break;
                    }
                    sstSocket.setKeepAlive(true);
                    // Uses the same 15 s read timeout as the plain socket, so receiveSst counts
                    // timeouts the same way.
                    sstSocket.setSoTimeout(15000);
                }
                result = 0;
                break;
            } catch (UnknownHostException e) {
                LogUtils.e("ChannelTcp", "init exception :" + e.getMessage());
                result = 3;
            } catch (IOException e) {
                LogUtils.e("ChannelTcp", "init exception :" + e.getMessage());
                result = 91;
            } catch (Exception e) {
                LogUtils.e("ChannelTcp", "init exception :" + e.getMessage());
                result = 90;
            }
            // With SST on, this uninit reaches closeSst, which closes the failed SstSocket and
            // notifies the listener.
            this.uninit();
        }
        if (listener != null) {
            listener.onConnected(serialNumber, mHost, mPort);
        }
        return result;
    }


    /**
     * Does for the SstSocket what plain uninit does for the socket: clears framing and heartbeat
     * state, closes and drops the socket, and returns 0, or 91 or 90 when close throws. It
     * notifies the listener whenever one is set.
     */
    private int closeSst() {
        LogUtils.i("ChannelTcp", "我是tcp关闭1");
        LogUtils.i("ChannelTcp", "uninit ip = " + mHost + " | sn = " + serialNumber + " thread:" + Thread.currentThread());
        int result = -1;
        boolean ok = false;
        try {
            pendingBuffer = null;
            bufferOffset = 0;
            soTimeoutCount = 0;
            sendCount = 0;
            beatStartTime = 0;
            if (sstSocket != null) {
                LogUtils.i("ChannelTcp", "我是tcp关闭1---->关闭了");
                sstSocket.close();
                sstSocket = null;
            }
            result = 0;
        } catch (IOException e) {
            LogUtils.e("ChannelTcp", "uninit exception :" + e.getMessage());
            ok = true;
            result = 91;
        } catch (Exception e) {
            LogUtils.e("ChannelTcp", "uninit exception :" + e.getMessage());
            ok = true;
            result = 90;
        }
        if (ok) {
            sstSocket = null;
        }

        if (listener != null) {
            listener.onDisconnected(serialNumber,mHost, mPort);
        }
        return result;
    }

    /**
     * Follows the same heartbeat rule and return codes as send, with SstSocket.send doing the
     * write.
     */
    private int sendSst(byte[] data) {
        int result = -1;
        boolean ok = false;
        try {
            if (this.isOk()) {
                sstSocket.send(data);
                if (beatStartTime == 0) beatStartTime = System.currentTimeMillis();
                long span = System.currentTimeMillis() - beatStartTime;
                if (sendCount++ > 3 && span > 30 * 1000) {
                    LogUtils.d("ChannelTcp", "send beat timeout uninit :" + this);
                    this.uninit();
                } else {
                    LogUtils.d("ChannelTcp", "send beat timing mSendCount:" + sendCount + " ,span:" + span + " ,ChannelTcp:" + this);
                }
                result = 0;
            } else {
                LogUtils.d("ChannelTcp", "send not ok mSocket:" + socket + this);
                ok = false;
                result = 90;
            }
        } catch (IOException e) {
            LogUtils.e("ChannelTcp", "send exception :" + e.getMessage());
            ok = true;
            result = 91;
        } catch (Exception e) {
            LogUtils.e("ChannelTcp", "send exception :" + e.getMessage());
            ok = true;
            result = 56;
        }
        if (ok) {
            this.uninit();
        }
        return result;
    }

    /**
     * Takes one chunk from SstSocket.receive instead of a fixed 256-byte read; a null or empty
     * chunk is handled like end of stream and closes the channel. Framing follows receive, while
     * result starts at 0 and stays 0 unless an exception sets 91 or 90.
     */
    private int receiveSst() {
        int result = 0;
        boolean ok = false;
        try {
            if (isOk()) {
                byte[] newResult = sstSocket.receive();
                int resultLength = 0;
                if (newResult != null) {
                    resultLength = newResult.length;
                }
                LogUtils.d("CTcp", "receiveSST ip = " + mHost + " | newResult : " + newResult + " resultLength:" + resultLength);
                if (resultLength > 0) {
                    // As in receive, the loop runs exactly while resultLength > 0.
                    for (int i = 0; i < resultLength || resultLength > 0; i++) {
                        int result1 = MessageManager.GetMessageHeader(newResult);
                        if (result1 == 0) {
                            checkLength(MessageManager.GetMessageLength(newResult), Short.MAX_VALUE);
                            if (MessageManager.GetMessageLength(newResult) == resultLength) {
                                byte[] buffer2 = new byte[resultLength];
                                System.arraycopy(newResult, 0, buffer2, 0, resultLength);
                                this.dispatchReceive(buffer2);
                                bufferOffset = 0;
                                pendingBuffer = null;
                                break;
                            } else if (MessageManager.GetMessageLength(newResult) < resultLength) {
                                short messageLength = MessageManager.GetMessageLength(newResult);
                                byte[] buffer2 = new byte[messageLength];
                                System.arraycopy(newResult, 0, buffer2, 0, messageLength);
                                this.dispatchReceive(buffer2);
                                resultLength -= messageLength;
                                //移动，还差前面的
                                System.arraycopy(newResult, messageLength, newResult, 0, resultLength);
                                bufferOffset = 0;
                                pendingBuffer = null;
                            } else {
                                LogUtils.w("ChannelTcp", "TCP receive not end:" + Util.bytesToHexString(pendingBuffer) + ",mOffset" + bufferOffset + ",length" + newResult.length + Util.bytesToHexString(newResult));
                                if (pendingBuffer == null) pendingBuffer = new byte[512];
                                checkLength(resultLength, pendingBuffer.length);
                                System.arraycopy(newResult, 0, pendingBuffer, 0, resultLength);
                                bufferOffset = resultLength;
                                break;
                            }
                        } else {
                            LogUtils.w("ChannelTcp", "TCP receive not begin:" + Util.bytesToHexString(pendingBuffer) + ",mOffset" + bufferOffset + ",length" + newResult.length + Util.bytesToHexString(newResult));
                            if (pendingBuffer != null) {
                                if (result1 < 0) {
                                    checkLength(bufferOffset + resultLength, pendingBuffer.length);
                                    System.arraycopy(newResult, 0, pendingBuffer, bufferOffset, resultLength);
                                    bufferOffset += resultLength;
                                    resultLength = 0;
                                } else {
                                    checkLength(bufferOffset + result1, pendingBuffer.length);
                                    System.arraycopy(newResult, 0, pendingBuffer, bufferOffset, (int) result1);
                                    bufferOffset += result1;
                                    resultLength -= result1;
                                    System.arraycopy(newResult, (int) result1, newResult, 0, resultLength);
                                }

                                short messageLength = MessageManager.GetMessageLength(pendingBuffer);
                                checkLength(messageLength, pendingBuffer.length);
                                // If the pending frame is still short, the loop ends here and
                                // waits for the next chunk.
                                if (messageLength > bufferOffset) {
                                    break;
                                }
                                byte[] buffer2 = new byte[messageLength];
                                System.arraycopy(pendingBuffer, 0, buffer2, 0, messageLength);
                                this.dispatchReceive(buffer2);
                                LogUtils.i("ChannelTcp", "receive data:" + Util.bytesToHexString(buffer2));
                                System.arraycopy(pendingBuffer, messageLength, pendingBuffer, 0, pendingBuffer.length - messageLength);
                                bufferOffset -= messageLength;
                                if (bufferOffset == 0) {
                                    pendingBuffer = null;
                                }
                            } else {
                                if (result1 <= 0) {
                                    if (resultLength < 2) {
                                        pendingBuffer = new byte[512];
                                        bufferOffset = resultLength;
                                        System.arraycopy(newResult, 0, pendingBuffer, 0, resultLength);
                                    }
                                    break;
                                }
                                resultLength -= result1;
                                System.arraycopy(newResult, (int) result1, newResult, 0, resultLength);
                            }
                        }
                    }
                    soTimeoutCount = 0;
                    sendCount = 0;
                    beatStartTime = 0;
                    ok = false;
                } else {
                    LogUtils.e("ChannelTcp", "receive <= 0 Length:" + resultLength + socket + this);
                    ok = true;
                }
            } else {
                ok = false;
            }
        } catch (SocketTimeoutException e) {
            LogUtils.e("ChannelTcp", "receive SocketTimeoutException | mSoTimeoutCount =" + soTimeoutCount + " | ip = " + mHost + " | sn = " + serialNumber);
            if (++soTimeoutCount > 2) {
                ok = true;
                soTimeoutCount = 0;
            } else {
                ok = false;
            }
            result = 91;
        } catch (IOException e) {
            // An SstException is handled like any other I/O error: its error code is logged, the
            // channel is closed, and 91 is returned.
            if (e instanceof SstException) {
                LogUtils.e("ChannelTcp", "receiveSST SstException :" + ((SstException) e).getErrCode());
                ((SstException) e).getErrCode();
                ok = true;
                result = 91;
            } else {
                LogUtils.e("ChannelTcp", "receive exception :" + e.getMessage() + " ip = " + mHost + " | sn = " + serialNumber);
                ok = true;
                result = 91;
            }

        } catch (Exception e) {
            LogUtils.e("ChannelTcp", "receive exception :" + e.getMessage() + " ip = " + mHost + " | sn = " + serialNumber);
            ok = true;
            result = 90;
        }
        if (ok) {
            this.uninit();
        }
        return result;
    }
}
