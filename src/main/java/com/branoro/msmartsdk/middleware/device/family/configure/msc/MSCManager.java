/*
 * Sends Wi-Fi credentials over UDP multicast by putting the data in the destination addresses
 * rather than in the packet payloads. startSendMulticast checks the input, cancels any running
 * task and hands a SendMscTask to the shared InternalClient. The task's constructor works out the
 * CRCs, the optional AES-encrypted password bytes, the unsigned SSID bytes and the connected
 * BSSID. runRequest then loops through an eight-state sequence until the task is cancelled. Every
 * packet carries the same one-byte payload to 226.x.y.z, where the second octet tags the field and
 * the last two octets carry the data.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.configure.InternalHandleInterface;
import com.branoro.msmartsdk.common.configure.InternalRequest;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class MSCManager implements IMSCManager {

    private Context appContext = MSmartSDK.getInstance().getAppContext();
    /**
     * Every task this manager starts goes through this one client, so cancelAllRequests in
     * stopSendMulticast and reset stops exactly those tasks.
     */
    private InternalClient client = new InternalClient(true);

    @Override
    public void startSendMulticast(String ssid, String password, String cipherCode,
            final RequestCallback<Void> callback) {
        Util.notNull(callback, "startSendMulticast callBack");

        // && binds tighter than ||, so the length test reads as "length != 16 && length != 0". A
        // 16-character code selects AES, an empty code sends the password as it is, and any other
        // length fails with MSmartError 4068 before anything is sent.
        if (TextUtils.isEmpty(ssid) || password == null || cipherCode.length() != 16
                && cipherCode.length() != 0) {
            LogUtils.e(MSCManager.class.getSimpleName(),
                    "start send msc failed : " + Code.getCodeMessage(4068));
            callback.onError(new MSmartError(4068));
            return;
        }
        // Cancelling before execute keeps a single send loop running; two loops at once would mix
        // their address sequences on the wire.
        stopSendMulticast();
        this.client
                .execute(this.appContext, new SendMscTask(ssid, password, cipherCode, new
                        InternalAsyncHandle() {
                            @Override
                            public final void onStart() {
                                super.onStart();
                                // The multicast lock taken here is released in onCancel, so it is
                                // held for as long as the send loop runs.
                                WifiConnectivityManager.getInstance().requestMulticastLock();
                                LogUtils.i(MSCManager.class.getSimpleName(),"send multicast started!");
                            }

                            @Override
                            public final void onCancel() {
                                super.onCancel();
                                WifiConnectivityManager.getInstance().releaseMulticastLock();
                                LogUtils.i(MSCManager.class.getSimpleName(),"send multicast has been cancelled!");
                            }

                            @Override
                            public final void onSuccess(Bundle response) {
                                LogUtils.i(MSCManager.class.getSimpleName(),"send multicast Success!");
                            }

                            @Override
                            public final void onFailure(Bundle error) {
                                // The failure bundle carries the MSmartError under
                                // Code.BUNDLE_KEY_ERROR, and it is passed to the caller's callback
                                // before logging.
                                MSmartError mSmartError = (MSmartError) error
                                        .getSerializable(Code.BUNDLE_KEY_ERROR);
                                Util.callOnFailure(callback, mSmartError);
                                LogUtils.e(MSCManager.class.getSimpleName(),
                                        "send multicast failed : " + mSmartError.toString());
                            }
                        }));

        LogUtils.d(MSCManager.class.getSimpleName(),
                "start send msc : ssid = " + ssid);
    }

    /**
     * The running SendMscTask sees the cancellation at its next isCancelled check in runRequest,
     * and onCancel then releases the multicast lock.
     */
    @Override
    public void stopSendMulticast() {
        client.cancelAllRequests();
        LogUtils.i(MSCManager.class.getSimpleName(),"stop send multicast");
    }

    /**
     * Encrypts with AES in ECB mode with PKCS5 padding, using the raw key bytes, so a 16-byte key
     * gives AES-128. Each listed crypto exception is logged and leaves the result null.
     */
    private static byte[] encryptAes(final byte[] key, byte[] content) {
        // encrypted information
        byte[] encrypted = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretSpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretSpec);
            // PKCS5 padding always adds 1 to 16 bytes, so the output is the next multiple of 16
            // above the input length: 5 bytes become 16, and 16 bytes become 32.
            encrypted = cipher.doFinal(content);
        } catch (NoSuchAlgorithmException ex) {
            LogUtils.e(MSCManager.class.getSimpleName(),ex.toString());
        } catch (NoSuchPaddingException ex) {
            LogUtils.e(MSCManager.class.getSimpleName(),ex.toString());
        } catch (InvalidKeyException ex) {
            LogUtils.e(MSCManager.class.getSimpleName(),ex.toString());
        } catch (IllegalBlockSizeException ex) {
            LogUtils.e(MSCManager.class.getSimpleName(),ex.toString());
        } catch (IllegalStateException ex) {
            LogUtils.e(MSCManager.class.getSimpleName(),ex.toString());
        } catch (BadPaddingException ex) {
            LogUtils.e(MSCManager.class.getSimpleName(),ex.toString());
        }
        return encrypted;
    }


    /**
     * One send session: the constructor fixes everything that will be sent, and runRequest replays
     * it as a repeating cycle of multicast packets until the request is cancelled.
     */
    final class SendMscTask extends InternalRequest {
        private InetAddress address;
        private MulticastSocket socket = null;
        private int passwordLength;
        private int ssidLength;
        private int[] ssidBytes;
        private char[] bssidBytes;
        private byte[] passwordBytes;
        private int passCrc;
        private int ssidCrc;
        /**
         * Current stage of the cycle in runRequest, from 0 to 7; it starts at 0, the BSSID stage.
         */
        private int state;
        /**
         * Packet counter within the current stage, used as the pair index; every stage change
         * resets it to 0.
         */
        private int step;
        /**
         * Handed to waitForNextMove after every step of runRequest.
         */
        private AtomicBoolean moveFlag = new AtomicBoolean();

        /**
         * All payload values are computed once here, so the loop keeps sending the same values for
         * its whole life. The BSSID is read from the network connected at construction time.
         */
        public SendMscTask(String ssid, String password, String cipherCode, InternalHandleInterface handler) {

            super(handler);
            /* calculate crc for passwd */
            {
                // CRC-16 over the password bytes with polynomial 0x1021, initial value 0, most
                // significant bit first: each byte is XORed into the high half of the register,
                // then shifted through eight rounds.
                int tmp = 0;
                int index = 0;
                byte[] bytesTemp = password.getBytes();
                for (index = 0; index < bytesTemp.length; index++) {
                    tmp = tmp ^ (bytesTemp[index] << 8);

                    for (int i = 0; i < 8; i++) {
                        if ((tmp & 0x8000) != 0) {
                            tmp = (tmp << 1) ^ 0x1021;
                        } else {
                            tmp = tmp << 1;
                        }
                    }
                }

                // Only the low 16 bits count. Shifts only move bits left and 0x1021 lies below bit
                // 16, so sign extension from negative bytes and bits pushed past bit 15 never
                // reach the masked result.
                this.passCrc = 0xFFFF & tmp;
            }

            /* calculate crc for ssid */
            try {
                // The SSID checksum uses UTF-8 bytes, while the password checksum above uses the
                // platform default charset of getBytes().
                byte[] bytesTemp = ssid.getBytes("UTF-8");
                int tmp = 0;
                int bytesTempIndex = 0;
                for (bytesTempIndex = 0; bytesTempIndex < bytesTemp.length; bytesTempIndex++) {
                    tmp = tmp ^ (bytesTemp[bytesTempIndex] << 8);

                    for (int i = 0; i < 8; i++) {
                        if ((tmp & 0x8000) != 0) {
                            tmp = (tmp << 1) ^ 0x1021;
                        } else {
                            tmp = tmp << 1;
                        }
                    }
                }

                this.ssidCrc = 0xFFFF & tmp;

            } catch (UnsupportedEncodingException e2) {


                LogUtils.e(TAG, "create SendMSCTask failed : " + e2.toString());
            }

            // With a 16-character cipher code the password is sent as AES ciphertext, and
            // passwordLength counts ciphertext bytes, which are always a multiple of 16. The CRC
            // above still covers the plain password.
            if (cipherCode.length() != 0) {
                this.passwordBytes = encryptAes(cipherCode.getBytes(), password.getBytes());
                this.passwordLength = this.passwordBytes.length;
            } else {
                this.passwordBytes = password.getBytes();
                this.passwordLength = password.length();
            }

            if (ssid.length() != 0) {
                // Starts empty, so if encoding fails ssidLength ends up 0.
                this.ssidBytes = new int[0];
                try {
                    byte[] b = ssid.getBytes("UTF-8");
                    this.ssidBytes = new int[b.length];
                    for (int i = 0; i < b.length; i++) {
                        // Java bytes are signed, so adding 256 gives back the unsigned value: byte
                        // -61 becomes 195. Every entry stays in the range 0 to 255.
                        this.ssidBytes[i] = b[i] < 0 ? b[i] + 256 : b[i];
                    }
                } catch (UnsupportedEncodingException e1) {
                    LogUtils.e(TAG, "create SendMSCTask failed : " + e1.toString());
                }
                this.ssidLength = this.ssidBytes.length;
            } else {
                this.ssidLength = 0;
            }

            this.bssidBytes = new char[6];
            // The BSSID string is split on colons into six hex octets, which are stored as chars.
            String bssidStrs[] = WifiConnectivityManager.getInstance().getConnectWifiInfo().getBSSID().split(":");
            for (int i = 0; i < 6; i++) {
                try {
                    // Each octet is parsed in base 16, so "1a" becomes 26.
                    this.bssidBytes[i] = (char) Integer.parseInt(bssidStrs[i], 16);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // A malformed octet stops parsing; that octet and all later ones stay 0 from
                    // the array's initialisation.
                    break;
                }
            }

            LogUtils.i(TAG, "SendMSCTask construct : passCRC :" + this.passCrc + " SSIDCRC : " + this.ssidCrc);
        }

        /**
         * Closes and drops the socket, so the next sendMulticast opens a new one.
         */
        private void sendCancelOnce() {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }

            LogUtils.d(TAG,"close multicast socket");
        }

        /**
         * Sends the one-byte payload to 226.addr2.addr3.addr4 on port 5500, so all the information
         * is in the address. Example: addr2 32, addr3 98, addr4 97 sends to 226.32.98.97.
         */
        private void sendMulticast(int addr2, int addr3, int addr4) {
            byte[] data = "a".getBytes();
            DatagramPacket packet = null;
            int addr1 = 226;

            // 第一段固定为226，第二段只保留低7位
            addr2 = addr2 & 0x7f;

            try {
                this.address = InetAddress.getByName(addr1 + "." + addr2 + "." + addr3 + "." + addr4);

                LogUtils.i(TAG, "send multicast address : " + addr1 + "." + addr2 + "." + addr3 + "." + addr4
                        + " data : " + Util.bytesToHexString(data));

                int port = 1234;
                // The socket is created on first use, bound to local port 1234, and reused for
                // every packet until sendCancelOnce drops it.
                if (this.socket == null) {
                    this.socket = new MulticastSocket(port);
                }
                packet = new DatagramPacket(data, data.length, this.address, 5500);
                this.socket.send(packet);

            } catch (UnknownHostException e) {
                // Address and socket errors drop the socket so the next call starts with a new
                // one; other IO errors below keep the current socket.
                sendCancelOnce();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            } catch (SocketException e) {
                sendCancelOnce();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            }
        }

        /**
         * Sends BSSID octets 2*index and 2*index+1 with tag 8|index, putting the odd octet in the
         * third address byte. For octets 0x11 and 0x22 at index 0, the target is 226.8.34.17.
         */
        private void sendBssidPair(int index) {
            char first = this.bssidBytes[(index * 2)];
            char second = this.bssidBytes[(index * 2 + 1)];
            sendMulticast(8 | index, second, first);
        }

        private void sendPasswordPair(int index, int indexLength) {
            int first = this.passwordBytes[(index * 2)] & 0xFF;
            // Masking with 0xFF turns signed bytes into 0 to 255. When indexLength is 1, only the
            // even byte exists, so the third address byte is 0.
            int second = indexLength == 2 ? this.passwordBytes[(index * 2 + 1)] & 0xFF : 0;
            sendMulticast(32 | index, second, first);
        }

        /**
         * Same layout as sendPasswordPair but with tag 64|index. ssidBytes are already unsigned,
         * so the mask leaves them unchanged.
         */
        private void sendSsidPair(int index, int indexLength) {
            int first = this.ssidBytes[(index * 2)] & 0xFF;
            int second = indexLength == 2 ? this.ssidBytes[(index * 2 + 1)] & 0xFF : 0;
            sendMulticast(64 | index, second, first);
        }

        /**
         * Runs one stage step per loop pass until cancelled, through this cycle: BSSID, password
         * length, password, password CRC, BSSID again, SSID length, SSID, SSID CRC, then back to
         * BSSID. The second address octet tags each field: 8 to 10 for BSSID, 0 for password
         * length, 32 and up for password, 96 for password CRC, 16 and 17 for SSID length, 64 and
         * up for SSID, 112 for SSID CRC.
         */
        @Override
        protected final void runRequest() throws Throwable {
            while (!this.isCancelled()) {
                switch (this.state) {
                    case 0:
                        // 发送wifi信号源的地址(BSSID)，每次发送2个字节，共3组
                        if (this.step == 3) {
                            this.state = 1;
                            this.step = 0;
                        } else {
                            sendBssidPair(this.step);
                            this.step += 1;
                        }
                        break;

                    case 1:
                        // 发送password的长度
                        sendMulticast(0, this.passwordLength, this.passwordLength);
                        if (this.passwordLength != 0) {
                            this.state = 2;
                        } else {
                            this.state = 3;
                        }
                        this.step = 0;
                        break;

                    case 2:
                        // 发送password
                        sendPasswordPair(this.step, 2);
                        this.step += 1;
                        // Odd trace with length 5: pairs 0,1 and 2,3 go out at steps 0 and 1. Once
                        // step is 2, 2*2 equals 4, so byte 4 is sent alone and the stage ends. For
                        // an even length such as 4, the stage ends when step*2 reaches 4 below.
                        if (this.passwordLength % 2 == 1) {
                            if (this.step * 2 == this.passwordLength - 1) {
                                sendPasswordPair(this.step, 1);
                                this.state = 3;
                                this.step = 0;
                                break;
                            }
                        } else if (this.step * 2 == this.passwordLength) {
                            this.state = 3;
                            this.step = 0;
                        }
                        break;

                    case 3:
                        // 发送passwd_crc
                        // 原密码明文的CRC校验值
                        int index = this.step;
                        // The 16-bit CRC fits in one packet, with the high byte third and the low
                        // byte fourth, so CRC 0x1234 goes to 226.96.18.52. step reaches 1 right
                        // after, so this stage always sends exactly once.
                        int addr3 = this.passCrc >> (index * 2 + 0) * 8 & 0xFF;
                        int addr4 = this.passCrc >> (index * 2 + 1) * 8 & 0xFF;
                        sendMulticast(96 | index, addr4, addr3);
                        this.step += 1;
                        if (this.step == 1) {
                            this.step = 0;
                            this.state = 4;
                        }
                        break;

                    case 4:
                        // 发送wifi信号源的地址码
                        if (this.step == 3) {
                            this.state = 5;
                            this.step = 0;
                        } else {
                            sendBssidPair(this.step);
                            this.step += 1;
                        }
                        break;

                    case 5:
                        // 发送ssid的长度
                        sendMulticast(16, this.ssidLength, this.ssidLength);
                        sendMulticast(17, 0, 0);
                        if (this.ssidLength != 0) {
                            this.state = 6;
                        } else {
                            this.state = 7;
                        }
                        this.step = 0;
                        break;

                    case 6:
                        // 发送ssid
                        sendSsidPair(this.step, 2);
                        this.step += 1;

                        // Same odd and even split as the password stage, so the last byte of an
                        // odd-length SSID goes out alone with 0 beside it.
                        if (this.ssidLength % 2 == 1) {
                            if (this.step * 2 == this.ssidLength - 1) {
                                sendSsidPair(this.step, 1);
                                this.state = 7;
                                this.step = 0;
                                break;
                            }
                        } else if (this.step * 2 == this.ssidLength) {
                            this.state = 7;
                            this.step = 0;
                        }
                        break;

                    case 7:
                        // 发送ssid_crc
                        int addr8_1 = this.ssidCrc >> (this.step * 2 + 0) * 8 & 0xFF;
                        int addr8_2 = this.ssidCrc >> (this.step * 2 + 1) * 8 & 0xFF;
                        // Tag 112, with the SSID CRC high byte in the third octet and the low byte
                        // in the fourth, the same layout as the password CRC.
                        sendMulticast(112 | this.step, addr8_2, addr8_1);
                        this.step += 1;

                        if (this.step == 1) {
                            this.step = 0;
                            // Going back to state 0 restarts the whole cycle, so the sequence
                            // repeats until the task is cancelled.
                            this.state = 0;
                        }
                        break;
                }
                // Called after every stage step, including steps that send nothing, so each packet
                // is followed by a waitForNextMove call with the flag and 10.
                waitForNextMove(this.moveFlag, 10);
            }
        }

    }

    /**
     * Cancels every request on the client and reports success straight away, without waiting for
     * the send loop to see the cancellation.
     */
    @Override
    public void reset(RequestCallback<Void> callback) {
        client.cancelAllRequests();
        Util.callOnSuccess(callback, null);
        LogUtils.i(MSCManager.class.getSimpleName(),"reset success");
    }


}
