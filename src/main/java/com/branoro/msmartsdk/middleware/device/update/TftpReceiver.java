/*
 * The caller has already taken the write request and sent ACK 0. receive then loops on the shared
 * socket, keeping only DATA packets from the client's address and port. It writes each in-order
 * block to the stream and acknowledges it. The timeout and retry limit come from TftpSender, and
 * the writer is closed on every exit.
 */
package com.branoro.msmartsdk.middleware.device.update;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Serves one TFTP write request (RFC 1350, octet mode) after its ACK 0: writes the DATA blocks in
 * order, acknowledging each, until a block shorter than 512 bytes ends the file. A lost ACK is
 * sent again when the client repeats a block or goes quiet.
 */
public class TftpReceiver
{
    private final InetAddress address;
    private final int port;
    private final DataOutputStream writer;
    private final DatagramSocket socket;
    /**
     * Block number of the first DATA packet, 1 after ACK 0; it is masked to 16 bits before use.
     */
    private final int firstBlock;

    public TftpReceiver(InetAddress address, int port, DataOutputStream writer, DatagramSocket socket, int firstBlock)
    {
        this.address = address;
        this.port = port;
        this.writer = writer;
        this.socket = socket;
        this.firstBlock = firstBlock;
    }

    public void receive() throws IOException
    {
        // 516 bytes: the 4-byte TFTP header plus one full 512-byte block.
        byte[] buffer = new byte[TftpSender.BLOCK_SIZE + 4];
        int expected = firstBlock & 0xFFFF;
        int retries = 0;
        try
        {
            socket.setSoTimeout(TftpSender.TIMEOUT_MS);
            while (true)
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try
                {
                    socket.receive(packet);
                }
                catch (SocketTimeoutException e)
                {
                    if (++retries > TftpSender.MAX_RETRIES)
                    {
                        LogUtils.e("TFTP.TftpReceiver", "timeout waiting for block " + expected);
                        throw new IOException("timeout waiting for block " + expected);
                    }
                    // Resends the ACK for the last block written; while block 1 is awaited, (1 -
                    // 1) & 0xFFFF gives ACK 0 again.
                    sendAck((expected - 1) & 0xFFFF);
                    continue;
                }
                // Packets from any other address or port, or too short for a header, are dropped
                // without counting as a retry.
                if (packet.getPort() != port || !address.equals(packet.getAddress()) || packet.getLength() < 4)
                {
                    continue;
                }
                int opcode = ((buffer[0] & 0xFF) << 8) | (buffer[1] & 0xFF);
                int block = ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
                // Opcode 5 is an ERROR packet, whose second field holds the error code.
                if (opcode == 5)
                {
                    LogUtils.e("TFTP.TftpReceiver", "client error " + block);
                    throw new IOException("client error " + block);
                }
                if (opcode != 3)
                {
                    continue;
                }
                if (block != expected)
                {
                    // a repeated block: our ACK was lost
                    sendAck(block);
                    continue;
                }
                // Only an in-order block resets the count of consecutive timeouts.
                retries = 0;
                int length = packet.getLength() - 4;
                writer.write(buffer, 4, length);
                sendAck(block);
                // A file of exactly 1024 bytes ends with a third, empty DATA packet, since length
                // 0 is below 512.
                if (length < TftpSender.BLOCK_SIZE)
                {
                    return;
                }
                // Wraps from 65535 to 0, so transfers longer than 65535 blocks carry on.
                expected = (expected + 1) & 0xFFFF;
            }
        }
        finally
        {
            writer.close();
        }
    }

    private void sendAck(int block) throws IOException
    {
        // ACK packet: opcode 4 in two bytes, then the block number big-endian.
        byte[] ack = {0, 4, (byte) (block >> 8), (byte) block};
        socket.send(new DatagramPacket(ack, ack.length, address, port));
    }
}
