/*
 * send reads the file in full 512-byte chunks, wraps each in a DATA header and hands it to
 * sendAndWaitAck, which resends it until the matching ACK arrives from the client's address and
 * port. Progress is reported only when the whole percent changes. A missing ACK or a client error
 * ends the transfer as STATUS_SEND_OUTTIME. Only the file stream is closed here; the socket is
 * left to the caller.
 */
package com.branoro.msmartsdk.middleware.device.update;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Serves one TFTP read request (RFC 1350, octet mode): sends the file in 512-byte DATA blocks,
 * each resent until the client acknowledges it, and reports progress (percent), the end or a
 * timeout to the listener.
 */
public class TftpSender
{
    /**
     * Payload bytes per DATA packet; TftpReceiver sizes its buffer from this too.
     */
    static final int BLOCK_SIZE = 512;

    static final int TIMEOUT_MS = 3000;

    /**
     * Sends per block in sendAndWaitAck, and the number of consecutive timeouts TftpReceiver
     * allows.
     */
    static final int MAX_RETRIES = 5;

    private final TftpServer.TftpListener listener;
    private final InetAddress address;
    private final int port;
    private final String fileName;
    private final DatagramSocket socket;

    public TftpSender(TftpServer.TftpListener listener, InetAddress address, int port, String fileName, DatagramSocket socket)
    {
        this.listener = listener;
        this.address = address;
        this.port = port;
        this.fileName = fileName;
        this.socket = socket;
    }

    public void send() throws IOException
    {
        File file = new File(fileName);
        long total = file.length();
        long sent = 0;
        // -1, so the first acknowledged block always reports.
        int lastPercent = -1;
        InputStream in = new FileInputStream(file);
        try
        {
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] chunk = new byte[BLOCK_SIZE];
            // DATA blocks are numbered from 1; the header takes the low 16 bits.
            int block = 1;
            while (true)
            {
                // readBlock returns fewer than 512 bytes only at the end of the file.
                int length = readBlock(in, chunk);
                byte[] data = new byte[4 + length];
                // data[0] stays 0 from array creation, so the opcode is 3 (DATA).
                data[1] = 3;
                data[2] = (byte) (block >> 8);
                data[3] = (byte) block;
                System.arraycopy(chunk, 0, data, 4, length);
                if (!sendAndWaitAck(data, block))
                {
                    LogUtils.e("TFTP.TftpSender", "no ack for block " + block);
                    report(TftpServer.STATUS_SEND_OUTTIME, 0);
                    return;
                }
                sent += length;
                // For a 1300-byte file the blocks are 512, 512 and 276 bytes, giving 39, 78 and
                // 100; an empty file sends one empty block and reports 100.
                int percent = total == 0 ? 100 : (int) (sent * 100 / total);
                if (percent != lastPercent)
                {
                    lastPercent = percent;
                    report(TftpServer.STATUS_ING, percent);
                }
                // A file whose length is a multiple of 512 ends with an extra empty block, because
                // the client sees the end only on a short block.
                if (length < BLOCK_SIZE)
                {
                    break;
                }
                block = (block + 1) & 0xFFFF;
            }
            report(TftpServer.STATUS_SEND_FINISH, 0);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked before the end of the stream.
     */
    private static int readBlock(InputStream in, byte[] chunk) throws IOException
    {
        int length = 0;
        while (length < chunk.length)
        {
            int n = in.read(chunk, length, chunk.length - length);
            if (n < 0)
            {
                break;
            }
            length += n;
        }
        return length;
    }

    /**
     * Each of the MAX_RETRIES attempts sends the packet and waits up to TIMEOUT_MS for its ACK.
     * Packets from other senders and ACKs for other blocks are skipped, and a socket timeout falls
     * through to the next send. Returns false after the last attempt or on an ERROR packet.
     */
    private boolean sendAndWaitAck(byte[] data, int block) throws IOException
    {
        byte[] buffer = new byte[BLOCK_SIZE + 4];
        for (int attempt = 0; attempt < MAX_RETRIES; attempt++)
        {
            socket.send(new DatagramPacket(data, data.length, address, port));
            // The deadline bounds the wait when stray packets keep arriving; a single receive can
            // still block for the full socket timeout beyond it.
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            try
            {
                while (System.currentTimeMillis() < deadline)
                {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    if (packet.getPort() != port || !address.equals(packet.getAddress()) || packet.getLength() < 4)
                    {
                        continue;
                    }
                    int opcode = ((buffer[0] & 0xFF) << 8) | (buffer[1] & 0xFF);
                    int acked = ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
                    if (opcode == 5)
                    {
                        LogUtils.e("TFTP.TftpSender", "client error " + acked);
                        return false;
                    }
                    if (opcode == 4 && acked == block)
                    {
                        return true;
                    }
                }
            }
            catch (SocketTimeoutException e)
            {
                // resend the block
            }
        }
        return false;
    }

    private void report(int status, int param)
    {
        if (listener != null)
        {
            listener.onTftpStatus(status, param);
        }
    }
}
