/*
 * Sends one appliance message at a time over TCP and hands the reply back through a
 * RequestCallback. send checks its arguments and queues a SendRequest on the internal client. The
 * request's runRequest opens or reuses the channel, writes the parcelled bytes and then waits on
 * responseReceived. onReceive is registered as the channel's receiver; it parses incoming bytes
 * and stores the first reply in response, which runRequest then reads. Both paths share channel,
 * responseReceived and response, and each request that reports a result closes the channel and
 * clears that state, so the next request starts with no channel. create must be called before
 * getInstance returns an instance.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.Context;
import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataHeaderAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.socket.Channel;
import com.branoro.msmartsdk.common.net.socket.ChannelTcp;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class TcpManager implements ITcpManager, IDataHeaderAppliances,
		IReceiver {

	/**
	 * Fully qualified body class names, compared with getClass().getName(). A request whose body
	 * is one of the two request classes succeeds only when the reply body is the paired response
	 * class.
	 */
	private final String configWifiRequestName = "com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest";
	private final String configWifiResponseName = "com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse";
	private final String switchWifiModeRequestName = "com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest";
	private final String switchWifiModeResponseName = "com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse";

	private Context context;

	private Channel channel;

	private InternalClient client;

	/**
	 * Shared between onReceive, which sets it when it stores a reply, and runRequest, which reads
	 * it after waiting. It is cleared in the SendRequest constructor and by resetSendState.
	 */
	private AtomicBoolean responseReceived = new AtomicBoolean();
	/**
	 * Holds the first reply accepted since responseReceived was last cleared; resetSendState sets
	 * it back to null.
	 */
	private AtomicReference<DataMessageAppliances> response = new AtomicReference<DataMessageAppliances>();
	/**
	 * Each SendRequest constructor overwrites this with the callback of the most recently built
	 * request. Results are delivered to the callback passed to that request's send call.
	 */
	private RequestCallback<Bundle> callback;

	public static TcpManager getInstance() {
		return sInstance;
	}

	private TcpManager(Context context) {
		this.context = context;
		client = new InternalClient(true);
	}

    private static TcpManager sInstance;

	/**
	 * Returns false only for a null context. A later call with another context keeps the first
	 * instance and still returns true.
	 */
	public static boolean create(Context context) {
		if (context == null) {
			return false;
		}
		if (null == sInstance) {
			sInstance = new TcpManager(context);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void send(String ip, int port, int timeOut,
			DataMessageAppliances request, final RequestCallback<Bundle> callBack) {
		Util.notNull(callBack, "send callBack");
		// A null ip, a null request or a port outside 0..65535 fails at once with error 4051,
		// before the client or the channel is touched.
		if (ip == null || request == null || port < 0 || port > 65535) {
			LogUtils.e("send failed : " + Code.getCodeMessage(4051));
			Util.callOnFailure(callBack, 4051);
			return;
		}

		// The handle reports to this call's callBack.
		client.execute(context, new SendRequest(new InternalAsyncHandle() {

			@Override
			public final void onSuccess(Bundle data) {
				LogUtils.i("execute send task success :" + data.toString());
				Util.callOnSuccess(callBack, data);
			}

			@Override
			public final void onFailure(Bundle data) {
				// Every failure bundle built in runRequest carries an MSmartError under
				// BUNDLE_KEY_ERROR, and this cast depends on that.
				MSmartError error = (MSmartError) data
						.getSerializable(Code.BUNDLE_KEY_ERROR);
				LogUtils.e("execute send task failed :" + error.toString());
				Util.callOnFailure(callBack, error);
			}
		}, ip, port, timeOut, request, callBack));
	}

	class SendRequest extends InternalRequest {
		private String host;
		private int port;
		private int timeout;
		private DataMessageAppliances request;
		private String requestClassName = "";
		private boolean waitsForSpecialResponse = false;

		public SendRequest(InternalHandleInterface handle, String ip, int port,
				int timeout, DataMessageAppliances request,
				RequestCallback<Bundle> callback) {
			super(handle);
			this.host = ip;
			this.port = port;
			this.timeout = timeout;
			this.request = request;
			TcpManager.this.callback = callback;

			// Only these two body classes make the request wait for a specific reply class; any
			// other request accepts whatever reply arrives first.
			requestClassName = this.request.mDataBody.getClass().getName();
			if (configWifiRequestName.equals(requestClassName)
					|| switchWifiModeRequestName.equals(requestClassName)) {
				waitsForSpecialResponse = true;
			}

			// Cleared before runRequest sends, so a flag left set by an earlier message is not
			// taken as this request's reply.
			responseReceived.set(false);
		}

		@Override
		protected final void runRequest() throws Throwable {

			boolean canGoToNextStep = false;

			// There are three cases. With no channel, a new ChannelTcp is opened. A channel
			// already bound to host:port is reused, or re-initialised if it is not ok. A channel
			// bound to another endpoint is closed and initialised on the new one. A nonzero init
			// or reinit result closes and nulls the channel and leaves canGoToNextStep false.
			if (channel == null) {

				channel = new ChannelTcp();
				whetherCancelRequest();

				int ret = channel.init(host, port);
				if (0 != ret) {
					channel.uninit();
					channel = null;
				} else {
					LogUtils.d("new :" + host + ":" + port + ",channel"
							+ channel);
					// Routes bytes from this new channel to onReceive.
					channel.setReceiver(TcpManager.this);
					canGoToNextStep = true;
				}

			} else if (channel.match(host, port)) {
				whetherCancelRequest();
				if (!channel.isOk()) {
					if (0 != channel.reinit()) {
						LogUtils.d("reinit :" + host + ":" + port + ",channel"
								+ channel);
						channel.uninit();
						channel = null;
					} else {
						canGoToNextStep = true;
					}
				} else {
					LogUtils.d("match :" + host + ":" + port + ",channel"
							+ channel);
					canGoToNextStep = true;
				}
			} else {
				whetherCancelRequest();
				channel.uninit();
				int ret = channel.init(host, port);
				if (0 != ret) {
					LogUtils.d("init :" + host + ":" + port + ",channel"
							+ channel);
					channel.uninit();
					channel = null;
				} else {
					canGoToNextStep = true;
				}
			}

			whetherCancelRequest();
			if (canGoToNextStep) {

				// ret stays nonzero unless a send succeeds: it is 1 when parcelling yields no
				// bytes, 55 when there is no channel, and otherwise the send result. A failed
				// first send gets one reinit and one retry, and any nonzero value that remains
				// ends in error 4031.
				int ret = -1;
				byte[] data = Util.parcel(request, true);
				if (data != null) {
					if (channel != null) {
						ret = channel.send(data);
						if (ret != 0) {
							LogUtils.d("sendDataMessage  DEVICE_IO resend result:"
									+ ret);
							ret = channel.reinit();
							if (ret == 0) {
								ret = channel.send(data);
							}
						}
						LogUtils.i("Send    : "
								+ Util.bytesToSpaceHexString(new BodyManager()
										.parcel(request)) + "\n"
								+ "MessageId : " + request.mMessageId);
					} else {
						ret = 55;
					}
				} else {
					ret = 1;
				}

				Bundle bundle;
				boolean sendSuccess = 0 == ret;

				whetherCancelRequest();
				if (sendSuccess) {
					// Once the wait returns, responseReceived shows whether onReceive stored a
					// reply; if it is still false, the request fails with 4032.
					waitForNextMove(responseReceived, timeout);

					if (responseReceived.get()) {
						// For config-Wi-Fi and switch-mode requests, the reply body must be the
						// matching response class. Any other reply, for example a switch-mode
						// response to a config-Wi-Fi request, fails with 4086.
						if (waitsForSpecialResponse) {
							if (configWifiRequestName.equals(requestClassName)) {
								if (configWifiResponseName.equals(response.get().mDataBody
										.getClass().getName())) {
									bundle = new Bundle();
									bundle.putSerializable(
											Code.BUNDLE_KEY_DATA, response.get());
									callOnSuccess(bundle);
								} else {
									bundle = new Bundle();
									bundle.putSerializable(
											Code.BUNDLE_KEY_ERROR, new MSmartError(
													4086));
									callOnFailed(bundle);
								}
							} else {
								if (switchWifiModeResponseName.equals(response.get().mDataBody
										.getClass().getName())) {
									bundle = new Bundle();
									bundle.putSerializable(
											Code.BUNDLE_KEY_DATA, response.get());
									callOnSuccess(bundle);
								} else {
									bundle = new Bundle();
									bundle.putSerializable(
											Code.BUNDLE_KEY_ERROR, new MSmartError(
													4086));
									callOnFailed(bundle);
								}
							}

							LogUtils.d(TAG,
									"TCP receive special data type = "
											+ response.get().mDataBody
													.getClass().getName()
											+ "\n" + "send data type ="
											+ requestClassName);
						} else {
							bundle = new Bundle();
							bundle.putSerializable(Code.BUNDLE_KEY_DATA, response.get());
							callOnSuccess(bundle);

							LogUtils.d(TAG,
									"TCP receive normal data type = "
											+ response.get().mDataBody
													.getClass().getName()
											+ "\n" + "send data type ="
											+ requestClassName);
						}

						releaseChannel();
						resetSendState();
					} else {
						bundle = new Bundle();
						bundle.putSerializable(Code.BUNDLE_KEY_ERROR,
								new MSmartError(4032));
						callOnFailed(bundle);
						releaseChannel();
						resetSendState();
					}
				} else {
					bundle = new Bundle();
					bundle.putSerializable(Code.BUNDLE_KEY_ERROR,
							new MSmartError(4031));
					callOnFailed(bundle);
					releaseChannel();
					resetSendState();
				}

			} else {

				Bundle bundle = new Bundle();
				bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(
						4031));
				callOnFailed(bundle);
				releaseChannel();
				resetSendState();
			}

		}
	}

	/**
	 * Receives raw bytes from the channel. It returns 0 for any message Util.parse accepts,
	 * including one that is not handed to the request, and 1 when parsing yields null.
	 */
	@Override
	public int onReceive(byte[] pydata) {

		if (pydata != null) {
			LogUtils.d("receive data :" + Util.bytesToSpaceHexString(pydata));
		}

		DataMessageAppliances response = null;
		response = Util.parse(pydata);

		if (response != null) {
			// messages of type -32645 are accepted but not handed to the waiting request
			if (response.mMessageType != -32645) {

				LogUtils.d("Receive : "
						+ Util.bytesToSpaceHexString(new BodyManager()
								.parcel(response)) + "\n" + "MessageId : "
						+ response.mMessageId);

				// Only the first reply after the flag was cleared is kept. Later replies are
				// logged and dropped until resetSendState or a new SendRequest clears the flag.
				if (!responseReceived.get()) {
					LogUtils.d("set send task finished");
					this.response.set(response);
					responseReceived.set(true);
				}
			}
			return 0;
		} else {
			LogUtils.e("onReceive  parse bytes:" + pydata);
		}
		return 1;
	}

	private void releaseChannel() {
		if (channel != null) {
			channel.uninit();
			LogUtils.d("releaseChannel :" + "," + "channel" + channel);
			channel = null;
		}
	}

	private void resetSendState() {
		responseReceived.set(false);
		this.response.set(null);
	}

	@Override
	public void reset(RequestCallback<Void> callBack) {
		client.cancelAllRequests();
		releaseChannel();
		resetSendState();
		Util.callOnSuccess(callBack, null);
		LogUtils.d("reset success");
	}

	@Override
	public void release() {
		reset(null);
		client.release();
		client = null;
		context = null;
		sInstance = null;
		LogUtils.d("release");

	}
}
