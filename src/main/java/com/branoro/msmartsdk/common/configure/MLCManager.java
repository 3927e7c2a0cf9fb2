/*
 * Broadcasts Wi-Fi credentials by encoding them into the destination addresses of a stream of tiny
 * UDP multicast datagrams. startSendMulticast checks its input and the Wi-Fi state, cancels any
 * running sender, then submits a SendPacketTask to the task helper and keeps its session so
 * stopSendMulticast can cancel it. The task's constructor turns the SSID, the password, the
 * connected network's BSSID and two code bytes into an ordered list of 239.x.y.z addresses, plus
 * an integer packet list. call() then cycles through the address list, sending a one-byte datagram
 * about every 10 ms until it is cancelled.
 */
package com.branoro.msmartsdk.common.configure;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.network.NetworkMonitor;
import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.task.AsyncTaskHelper;
import com.branoro.msmartsdk.common.task.AsyncTaskResult;
import com.branoro.msmartsdk.common.task.AsyncTaskSession;
import com.branoro.msmartsdk.common.task.CallableTask;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class MLCManager implements IMLCManager {

    private AsyncTaskHelper taskHelper = new AsyncTaskHelper(false);
    /**
     * Session of the most recent send task, kept so that a later start or stop can cancel it; it
     * is not cleared after cancelling.
     */
    private AsyncTaskSession sendSession;
    static final String
            TAG = MLCManager.class.getSimpleName();

    @Override
    public void startSendMulticast(String ssid, String password, byte[] code, final RequestCallback<Void> callback) {
        // An empty SSID or a null code throws here instead of going to the callback. Code must
        // also hold at least two bytes, since the task reads code[0] and code[1].
        if (TextUtils.isEmpty(ssid) || code == null) {
            throw new InvalidParameterException("params is invalid!");
        }

        // Without a Wi-Fi connection nothing is started and the callback gets an error. This is
        // the only path that reports to the callback, because the task's completion handler below
        // does nothing.
        if (!NetworkMonitor.getInstance().getWifiMonitor().isWifiConnected()) {
            LogUtils.e(TAG, "start send msc failed : wifi is not connected");
            callback.onError(new MSmartError(4068));
            return;
        }

        // 停止当前的task
        stopSendMulticast();

        // 发送数据
        SendPacketTask sendTask = new SendPacketTask(ssid, password, code);
        // The sender runs until it is cancelled, so its completion carries no success signal here.
        sendSession = taskHelper.submitTask(sendTask, new AsyncTaskCallback<Integer, Void>() {
            @Override
            protected void onComplete(Void result) { // 任务完成时无需处理
            }

            @Override
            protected void onTaskCancelled() {
                super.onTaskCancelled();
                LogUtils.w(TAG, " send mlc packet task is cancelled! ");
            }
        });
    }

    @Override
    public void stopSendMulticast() {
        LogUtils.i(TAG, "stop send multicast ");
        if (sendSession != null) {
            // SendPacketTask ends its loop once its onCancel hook has set the cancelled flag; an
            // interrupt during its 10 ms sleep also ends the loop.
            sendSession.cancelTask();
        }
    }

    /**
     * send packets to multicast ip.</br>
     */
    final class SendPacketTask extends CallableTask<Integer, Void> {

        /**
         * Created lazily on the first send and dropped by closeSocket after any send error, so the
         * next round opens a fresh one.
         */
        private MulticastSocket socket;

        /**
         * Iterator over packetList, positioned at its start when the list is built.
         */
        private Iterator broadcastIterator;
        private ArrayList<Integer> packetList;
        /**
         * Cursor into targetAddresses. call() recreates it at the end of the list, so the
         * addresses repeat in a cycle.
         */
        private Iterator targetIterator;
        private ArrayList<String> targetAddresses;
        private InetAddress address;

        private byte[] codeBytes;

        /**
         * SSID and password are held as unsigned UTF-8 byte values in 0..255, and the lengths
         * count bytes, not characters. For example, 'a' plus one 3-byte character gives length 4.
         */
        private int[] ssidValues;
        private int ssidLength;
        /**
         * CRC-16 results stored as [low byte, high byte].
         */
        private int[] ssidCrc;

        private int[] pwdValues;
        private int pwdLength;
        private int[] pwdCrc;
        /**
         * The six octets of the connected network's colon-separated BSSID.
         */
        private int[] bssidBytes;

        /**
         * Set from onCancel on the cancelling thread and read by the send loop on the task thread,
         * hence atomic.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);

        public SendPacketTask(String ssid, String password, byte[] code) {

            // The value arrays are filled before the BSSID step because buildTargetAddresses and
            // buildPacketList read them.
            try {
                if (!TextUtils.isEmpty(password)) {
                    byte[] pwdByte = password.getBytes("UTF-8");
                    int pwdLength = pwdByte.length;
                    pwdValues = new int[pwdLength];
                    for (int i = 0; i < pwdLength; i++) {
                        pwdValues[i] = toUnsigned(pwdByte[i]);
                    }
                    this.pwdLength = pwdLength;
                    pwdCrc = computeCrc16(pwdByte, this.pwdLength);
                } else {
                    pwdValues = new int[0];
                    pwdCrc = new int[0];
                }

                // startSendMulticast has already rejected an empty SSID, so ssidLength is at least
                // 1 when the task is built through it.
                byte[] ssidByte = ssid.getBytes("UTF-8");
                int ssidLength = ssidByte.length;
                ssidValues = new int[ssidLength];
                for (int i = 0; i < ssidLength; i++) {
                    ssidValues[i] = toUnsigned(ssidByte[i]);
                }
                this.ssidLength = ssidLength;
                ssidCrc = computeCrc16(ssidByte, this.ssidLength);

            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "create SendPacketTask failed : " + e.toString());
            }

            // get BSSID
            String bssid = NetworkMonitor.getInstance().getWifiMonitor().getConnectWifiInfo().getBSSID();
            // Without a BSSID the address and packet lists are never built.
            if (TextUtils.isEmpty(bssid)) {
                LogUtils.e(TAG, "SendPacketTask create failed ! bssid is null! please check the network!");
            } else {
                bssidBytes = parseMacAddress(bssid);
                this.codeBytes = code;
                buildTargetAddresses();
                buildPacketList();
            }
        }

        /**
         * Builds a 9-value header, then 9-value chunks for the password and SSID with four bytes
         * per chunk, interleaved. Data bytes are ORed with 0x100 so they sit in 256..511, and a
         * bare 256 is padding.
         */
        private void buildPacketList() {

            packetList = new ArrayList<Integer>();

            // total 9 items
            // 1st item
            packetList.add(6);

            // 2nd item
            packetList.add(14);

            // 3rd item
            packetList.add(4);

            // 4th item
            packetList.add(4);

            // 5th item
            packetList.add(ssidLength | 0x100);

            // 6th item
            packetList.add(pwdLength | 0x100);

            // 7th item
            packetList.add(codeBytes[0] | 0x100);

            // 8th item
            packetList.add(codeBytes[1] | 0x100);

            // 9th item
            packetList.add(computeChecksum(
                    new byte[]{4, (byte) this.ssidLength, (byte) this.pwdLength, codeBytes[0], codeBytes[1]}));

            // construct Pwd byetes
            ArrayList<ArrayList<Integer>> PwdArrayList = new ArrayList<ArrayList<Integer>>();
            // Chunk count is ceil(pwdLength / 4). For example, 6 bytes give odd 2 and 2 chunks, 8
            // bytes give odd 0 and 2 chunks, and 3 bytes give 1 chunk.
            if (pwdLength != 0) {
                int odd = pwdLength % 4;
                boolean isFractional = (odd != 0) | ((pwdLength / 4) == 0);
                int pwdValuesPacketSum = (isFractional) ? (pwdLength / 4 + 1) : (pwdLength / 4);
                for (int pwdValIndex = 0; pwdValIndex < pwdValuesPacketSum; pwdValIndex++) {

                    ArrayList<Integer> PwdPerArrayList = new ArrayList<Integer>();

                    // 1st item
                    PwdPerArrayList.add(6);

                    //  2nd item
                    PwdPerArrayList.add(14);

                    //  3rd item
                    PwdPerArrayList.add(0x08 | (pwdValIndex << 4));

                    //  4th item
                    PwdPerArrayList.add(0x08 | (pwdValIndex << 4));

                    //  5th-8th item
                    byte[] checksumByte = new byte[5];
                    // The password chunk tag has low nibble 0x08 and the chunk index in the high
                    // nibble, e.g. chunk 1 gives 0x18. The tag is also the first of the five bytes
                    // fed to computeChecksum.
                    checksumByte[0] = (byte) (0x08 | (pwdValIndex << 4));

                    for (int itemIndex = 0; itemIndex < 4; itemIndex++) {
                        // Only the last chunk of a length not divisible by 4 can run past the end.
                        // There, missing slots become 256 in the list and 0 in the checksum input;
                        // for example, 6 bytes fill chunk 1 with bytes 4 and 5 plus two pads.
                        if (odd == 0 || pwdValIndex != pwdValuesPacketSum - 1) {
                            PwdPerArrayList.add(pwdValues[pwdValIndex * 4 + itemIndex] | 0x100);
                            checksumByte[itemIndex + 1] = (byte) pwdValues[pwdValIndex * 4 + itemIndex];
                        } else {
                            if (pwdValIndex * 4 + itemIndex >= pwdLength) {
                                PwdPerArrayList.add(256);
                                checksumByte[itemIndex + 1] = 0;
                            } else {
                                PwdPerArrayList.add(pwdValues[pwdValIndex * 4 + itemIndex] | 0x100);
                                checksumByte[itemIndex + 1] = (byte) pwdValues[pwdValIndex * 4 + itemIndex];
                            }
                        }
                    }

                    // 9th item
                    PwdPerArrayList.add(computeChecksum(checksumByte));

                    PwdArrayList.add(PwdPerArrayList);
                }
            }

            // construct SSID bytes
            ArrayList<ArrayList<Integer>> SSIDArrayList = new ArrayList<ArrayList<Integer>>();
            // Uses the same ceil(length / 4) chunk count as for the password.
            int odd = ssidLength % 4;
            boolean isFractional = (odd != 0) | ((ssidLength / 4) == 0);
            int ssidValuesPacketSum = (isFractional) ? (ssidLength / 4 + 1) : (ssidLength / 4);

            for (int ssidValIndex = 0; ssidValIndex < ssidValuesPacketSum; ssidValIndex++) {

                ArrayList<Integer> SSIDPerArrayList = new ArrayList<Integer>();

                // 1st item
                SSIDPerArrayList.add(6);

                // 2nd item
                SSIDPerArrayList.add(14);

                // 3rd item
                SSIDPerArrayList.add(0x04 | ((ssidValIndex + 1) << 4));

                // 4th item
                SSIDPerArrayList.add(0x04 | ((ssidValIndex + 1) << 4));

                // 5th-8th item
                byte[] checksumByte = new byte[5];
                // SSID tags use low nibble 0x04 with index + 1 in the high nibble, so chunk 0
                // gives 0x14 and never equals a password tag.
                checksumByte[0] = (byte) (0x04 | ((ssidValIndex + 1) << 4));

                for (int itemIndex = 0; itemIndex < 4; itemIndex++) {

                    if (odd == 0 || ssidValIndex != ssidValuesPacketSum - 1) {
                        SSIDPerArrayList.add(ssidValues[ssidValIndex * 4 + itemIndex] | 0x100);
                        checksumByte[itemIndex + 1] = (byte) ssidValues[ssidValIndex * 4 + itemIndex];
                    } else {
                        if (ssidValIndex * 4 + itemIndex >= ssidLength) {
                            SSIDPerArrayList.add(256);
                            checksumByte[itemIndex + 1] = 0;
                        } else {
                            SSIDPerArrayList.add(ssidValues[ssidValIndex * 4 + itemIndex] | 0x100);
                            checksumByte[itemIndex + 1] = (byte) ssidValues[ssidValIndex * 4 + itemIndex];
                        }
                    }

                }

                // 9th item
                SSIDPerArrayList.add(computeChecksum(checksumByte));

                SSIDArrayList.add(SSIDPerArrayList);
            }

            //            arrange Pwd and SSID
            int maxSequenceNum = PwdArrayList.size();

            if (SSIDArrayList.size() > maxSequenceNum) {
                maxSequenceNum = SSIDArrayList.size();
            }

            ArrayList<ArrayList<Integer>> M = new ArrayList<ArrayList<Integer>>();

            // Interleaves the chunks one by one, password first: P0, S0, P1, S1, and so on.
            // Whichever list is longer adds its remaining chunks alone; for example, 2 password
            // and 3 SSID chunks give P0 S0 P1 S1 S2.
            for (int index = 0; index < maxSequenceNum; ++index) {
                if (index < PwdArrayList.size()) {
                    M.add(PwdArrayList.get(index));
                }
                if (index < SSIDArrayList.size()) {
                    M.add(SSIDArrayList.get(index));
                }
            }

            for (ArrayList<Integer> perList : M) {
                packetList.addAll(perList);
            }

            broadcastIterator = packetList.iterator();

            LogUtils.i(TAG, "init broadcast data list success ");
        }

        /**
         * Formats 239.a.b.c. Valid IPv4 text needs each argument in 0..255, and call() resolves
         * the text with InetAddress.getByName.
         */
        private static String buildMulticastAddress(int a, int b, int c) {
            StringBuilder builder = new StringBuilder();
            builder.append("239").append(".").append(a).append(".").append(b).append(".").append(c);
            return builder.toString();
        }

        private static int toUnsigned(byte in) {
            // Maps a signed byte to 0..255, e.g. -1 becomes 255 and 127 stays 127.
            return in < 0 ? 256 + in : in;
        }

        /**
         * Parses up to six colon-separated hex groups, e.g. aa:bb:cc:dd:ee:ff gives
         * {170,187,204,221,238,255}. A seventh group overflows the array, and a non-hex group
         * throws NumberFormatException.
         */
        private static int[] parseMacAddress(String BSSID) {
            int[] bSSIDArray = new int[6];

            String[] bSSIDArrayHex = BSSID.split(":");

            for (int i = 0; i < bSSIDArrayHex.length; ++i) {
                bSSIDArray[i] = Integer.parseInt(bSSIDArrayHex[i], 16);
            }

            return bSSIDArray;
        }

        /**
         * Reflected CRC-8 with polynomial 0x8C over exactly the first five bytes, so callers pass
         * 5-byte arrays. The value stays within 8 bits, and the last step forces bit 0 on, so the
         * result is always odd and in 1..255.
         */
        private static int computeChecksum(byte[] data) {
            final int POLYNOMIAL = 0x8C;
            int checksum = 0;
            for (int i = 0; i < 5; ++i) {
                checksum ^= data[i] & 0xFF;
                for (int j = 0; j < 8; ++j) {
                    if ((checksum & 0x01) != 0) {
                        checksum = (checksum >> 1) ^ POLYNOMIAL;
                    } else {
                        checksum = (checksum >> 1);
                    }
                }
            }
            return (checksum & 0xFE) | 0x01;
        }

        /**
         * MSB-first CRC-16 with polynomial 0x1021 and start value 0 over the first len bytes. The
         * result is masked to 16 bits and returned as [low byte, high byte].
         */
        private static int[] computeCrc16(byte[] bytes, int len) {
            int POLYNOMIAL = 0x1021;
            final int WIDTH = 8 * 2;
            final int TOPBIT = 0x01 << (WIDTH - 1);
            int crc = 0;
            for (int i = 0; i < len; ++i) {
                crc ^= (bytes[i] << (WIDTH - 8));
                for (int j = 0; j < 8; ++j) {
                    if ((crc & TOPBIT) != 0) {
                        crc = ((crc << 1) ^ POLYNOMIAL);
                    } else {
                        crc = (crc << 1);
                    }
                }
            }
            crc &= 0xFFFF; //逻辑与, 保证值在2字节内, 因为WIDTH=16, 所以crc的逻辑是crc & 0xFFFF

            return new int[]{crc & 0x00FF, (crc >> 8) & 0x00FF}; //逻辑与, 保证值在1字节内
        }

        /**
         * Address order: BSSID, password length, password pairs, password CRC, BSSID again, SSID
         * length, a 17 entry, the two code bytes, SSID pairs, SSID CRC. The second octet tags each
         * entry and the last two octets carry data.
         */
        private void buildTargetAddresses() {
            targetAddresses = new ArrayList<String>();

            // ----------------- append BSSID address --------------------
            targetAddresses.add(buildMulticastAddress(8, bssidBytes[1], bssidBytes[0]));
            targetAddresses.add(buildMulticastAddress(9, bssidBytes[3], bssidBytes[2]));
            targetAddresses.add(buildMulticastAddress(10, bssidBytes[5], bssidBytes[4]));


            // --------------------  append password lengthAddress --------------------
            targetAddresses.add(buildMulticastAddress(0, pwdLength, pwdLength));


            // ---------------- append passowrd address -------------------------
            if (pwdLength != 0) {
                // Password bytes go two per address, with second octet 32 + pair index, over
                // ceil(pwdLength / 2) pairs.
                int odd = pwdLength % 2;
                boolean isFractional = (odd != 0) || ((pwdLength / 2) == 0);
                int pwdValuesPacketSum = (isFractional) ? (pwdLength / 2 + 1) : (pwdLength / 2);
                for (int pwdValIndex = 0; pwdValIndex < pwdValuesPacketSum; pwdValIndex++) {
                    int c = pwdValIndex;
                    int d = 0, e = 0;
                    for (int pwdValIndex_sub = 0; pwdValIndex_sub < 2; pwdValIndex_sub++) {
                        // A full pair ends with d as the second byte and e as the first, e.g.
                        // bytes 0x61 and 0x62 at pair 0 give 239.32.98.97. An odd final pair ends
                        // with d = 0 and e = the last byte.
                        if (odd == 0 || pwdValIndex != pwdValuesPacketSum - 1) {
                            d = pwdValues[pwdValIndex * 2 + pwdValIndex_sub];
                            e = pwdValues[pwdValIndex * 2];
                        } else {
                            if (pwdValIndex * 2 + pwdValIndex_sub >= pwdLength) {
                                d = 0;
                            } else {
                                e = pwdValues[pwdValIndex * 2 + pwdValIndex_sub];
                            }
                        }
                    }
                    targetAddresses.add(buildMulticastAddress(32 + c, d, e));
                }

                // ------------------ append  checksum -----------------
                targetAddresses.add(buildMulticastAddress(96, pwdCrc[1], pwdCrc[0]));
            } else {
                targetAddresses.add(buildMulticastAddress(96, 0, 0));
            }


            // ---------------------- append BSSID address again--------------------------
            targetAddresses.add(buildMulticastAddress(8, bssidBytes[1], bssidBytes[0]));
            targetAddresses.add(buildMulticastAddress(9, bssidBytes[3], bssidBytes[2]));
            targetAddresses.add(buildMulticastAddress(10, bssidBytes[5], bssidBytes[4]));


            // ---------------- append SSID length ----------------------
            targetAddresses.add(buildMulticastAddress(16, ssidLength, ssidLength));

            // -----------------append padding --------------------
            targetAddresses.add(buildMulticastAddress(17, 0, 0));


            // ---------------- append additional info -----------------------------
            targetAddresses.add(buildMulticastAddress(18, codeBytes[0], codeBytes[0]));
            targetAddresses.add(buildMulticastAddress(19, codeBytes[1], codeBytes[1]));


            // --------------- append SSID address --------------------
            if (ssidLength != 0) {
                // SSID pairs use the password-pair layout with second octet 64 + pair index,
                // followed by the CRC at 239.112.high.low.
                int odd = ssidLength % 2;
                boolean isFractional = (odd != 0) | ((ssidLength / 2) == 0);
                int ssidValuesPacketSum = (isFractional) ? (ssidLength / 2 + 1) : (ssidLength / 2);
                for (int ssidValIndex = 0; ssidValIndex < ssidValuesPacketSum; ssidValIndex++) {
                    int c = ssidValIndex + 64;
                    int d = 0, e = 0;
                    for (int ssidValIndex_sub = 0; ssidValIndex_sub < 2; ssidValIndex_sub++) {
                        if (odd == 0 || ssidValIndex != ssidValuesPacketSum - 1) {
                            d = ssidValues[ssidValIndex * 2 + ssidValIndex_sub];
                            e = ssidValues[ssidValIndex * 2];
                        } else {
                            if (ssidValIndex * 2 + ssidValIndex_sub >= ssidLength) {
                                d = 0;
                            } else {
                                e = ssidValues[ssidValIndex * 2 + ssidValIndex_sub];
                            }
                        }
                    }

                    targetAddresses.add(buildMulticastAddress(c, d, e));
                }

                // ------------------ append  checksum -----------------
                targetAddresses.add(buildMulticastAddress(112, ssidCrc[1], ssidCrc[0]));
            }

            targetIterator = targetAddresses.iterator();

        }

        @Override
        protected final void onCancel() {
            super.onCancel();
            // The loop in call() reads this flag at the top of each round, so at most one more
            // datagram goes out after it is set.
            cancelled.set(true);
        }

        /**
         * Does nothing but log when no socket is open. Nulling the field makes the next send open
         * a new socket.
         */
        private void closeSocket() {
            if (socket != null) {
                if (socket.isConnected()) {
                    socket.disconnect();
                }
                socket.close();
                socket = null;
            }
            LogUtils.d(TAG, "close multicast socket");
        }

        @Override
        public final AsyncTaskResult<Void> call() {

            try {
                // When the iterator runs out it is rebuilt from the start of the list, so the
                // whole address sequence repeats until cancellation or an interrupt.
                while (!cancelled.get()) {
                    if (targetIterator.hasNext()) {

                    } else {
                        targetIterator = null;
                    }

                    if (targetIterator == null) {
                        targetIterator = targetAddresses.iterator();
                    }

                    String multicastIp = (String) targetIterator.next();
                    // The payload and destination port are fixed; only the destination address
                    // changes from one datagram to the next.
                    String packet = "a";
                    int port = 5500;
                    byte[] data = packet.getBytes();

                    try {
                        address = InetAddress.getByName(multicastIp);
                        if (socket == null) {
                            // Bound to local port 1234 on first use. The error handlers below
                            // close it so that a later round recreates it.
                            socket = new MulticastSocket(1234);
                        }
                        DatagramPacket datagramPacket = new DatagramPacket(data, data.length, address, port);
                        socket.send(datagramPacket);
                    } catch (UnknownHostException e) {
                        // Send errors are logged and skipped, and the loop moves on to the next
                        // address instead of failing the task.
                        closeSocket();
                        LogUtils.e(TAG, "send multicast failed : " + e.toString());
                    } catch (SocketException e) {
                        closeSocket();
                        LogUtils.e(TAG, "send multicast failed : " + e.toString());
                    } catch (IOException e) {
                        closeSocket();
                        LogUtils.e(TAG, "send multicast failed : " + e.toString());
                    }
                    // Paces sends at about one per 10 ms. An interrupt here leaves the loop, and
                    // the socket is still closed below.
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
            }

            closeSocket();
            // Reports success with no data whether the loop ended by the flag or by an interrupt.
            return getSuccessTaskResult(null, null);
        }
    }
}
