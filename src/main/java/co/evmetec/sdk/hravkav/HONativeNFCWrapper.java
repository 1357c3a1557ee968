/*
 * Drives NFC reader mode for a host Activity and sends each discovered tag to one of three flows
 * chosen by operationMode: a card read, a card write through a web service, or an EMV read.
 * Lifecycle callbacks turn reader mode on at resume and off at pause. The Handler made at create
 * time carries listener calls back to its looper while card I/O runs on a cached thread pool.
 * Write progress goes through a separate ProgressHandler bound to the main looper. Once a write
 * returns a result code, operationMode drops to 0, so later tags are ignored until
 * setOperationMode is called again.
 */
package co.evmetec.sdk.hravkav;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import co.evmetec.ravkavlib.android.RavKavReader;
import co.evmetec.ravkavlib.android.RavKavWriter;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RavKavReadException;
import co.evmetec.ravkavlib.core.RavKavSelectApplicationException;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.repo.DataRepositoryCommonAbs;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.ui.common.HOCrashManager;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;
import com.pro100svitlo.creditCardNfcReader.model.c;
import com.pro100svitlo.creditCardNfcReader.parser.a;
import com.pro100svitlo.creditCardNfcReader.utils.e;
import com.pro100svitlo.creditCardNfcReader.utils.f;
import com.pro100svitlo.creditCardNfcReader.utils.h;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HONativeNFCWrapper implements  LifecycleObserver,
		NfcAdapter.ReaderCallback {
	/**
	 * Created in onCreate on the thread that runs ON_CREATE; the read and EMV flows post to it, so
	 * ON_CREATE must have run with a live activity before a tag is handled.
	 */
	private Handler handler;
	/**
	 * Refreshed at create and at resume; onResume enables reader mode only when it is true.
	 */
	private boolean nfcEnabled = false;

	@Override
	public void onTagDiscovered(Tag tag) {
		SdkLog.info("HONativeNFCWrapper", "onTagDiscovered");
		// Reader-mode callbacks arrive off the main thread. Each flow does its card I/O on the shared
		// executor and posts listener calls through handler.
		if(tag != null){
			// operation modes: 1 read, 2 write, 4 EMV read
			switch (operationMode){
				case 1:
					doCardRead(tag);
					break;
				case 2:
					doCardWrite(tag);
					break;
				case 4:
					doCardEMVRead(tag);
					break;
			}
		} else {
			SdkLog.warn("HONativeNFCWrapper", "onTagDiscovered tag == null");
			// The null tag is reported, not thrown, as a NullPointerException whose message reads
			// HONativeNFCWrapper:handleTagDetected.
			String classComment = "HONativeNFCWrapper";
			String method = "handleTagDetected";
			String message = String.format(java.util.Locale.ENGLISH,  "%s:%s", classComment, method);
			HOCrashManager.getInstance().logException(new NullPointerException(message));
		}
	}

	public interface StateListener {
		void onStateChanged(boolean busy);
	}

	public interface CardDataListener {
		void onCardData(ArrayList<RavKavObject> ravKavObjects);
	}

	public interface WriteResultListener {
		void onWriteResult(int resultCode);
	}

	public interface ProgressListener {
		void onProgress(float progress);
	}

	public interface StartListener {
		void onStart(boolean start);
	}

	/**
	 * Weak, so the wrapper does not keep the activity alive; getActivity and getContext return
	 * null once the activity is collected.
	 */
	private WeakReference<Activity> activityRef;

	private StateListener stateListener;
	private CardDataListener cardDataListener;
	private WriteResultListener writeResultListener;
	private ApduResultListener emvListener;
	/**
	 * Set by the constructors and setOperationMode, and reset to 0 on an executor thread when a
	 * write returns a result code.
	 */
	private int operationMode;
	/**
	 * Web service address handed to the writer; setOperationMode refuses mode 2 while it is null,
	 * but the constructors do not check it.
	 */
	public String ipAddress;

	private Activity getActivity(){
		return activityRef.get();
	}

	private Context getContext(){
		if(activityRef.get() != null) {
			return activityRef.get().getBaseContext();
		}
		return null;
	}

	/**
	 * Passed to the writer, so the writer's messages drive the progress and start listeners on the
	 * main thread.
	 */
	private final ProgressHandler messageHandler;

	/**
	 * Runs the card I/O of every flow. Idle threads end on their own after a timeout.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Leaves ipAddress null, so setOperationMode(2) throws until the public ipAddress field is
	 * assigned.
	 */
	public HONativeNFCWrapper(Activity activity, int operationMode) {
		activityRef = new WeakReference<>(activity);
		this.operationMode = operationMode;
		messageHandler = new ProgressHandler();
	}

	private void doCardWrite(Tag tag){
		SdkLog.info("HONativeNFCWrapper", "doCardWrite");
		RavKavWriter ravKavWriter = new RavKavWriter();
		executor.execute(()->{
			try {
				// Message -2 clears ProgressHandler's started flag first, so the start listener
				// fires again on this write's first progress message.
				messageHandler.sendMessage(messageHandler.obtainMessage(-2));
				// Blocks this pool thread for the whole write while progress messages go to
				// messageHandler.
				int resultCode = ravKavWriter.writeUsingWebService(messageHandler, ipAddress, tag);

				// The listener gets every result code on the handler thread; the switch below only
				// logs.
				if(handler != null) {
					handler.post(() -> {
						if (writeResultListener != null) {
							writeResultListener.onWriteResult(resultCode);
						}
					});
				}

                switch (resultCode) {
                    case 9000:
                    case 9001:
						SdkLog.info("HONativeNFCWrapper", "doCardWrite successful resultCode: " + resultCode);
						break;
                    case 9009:
						SdkLog.info("HONativeNFCWrapper", "doCardWrite successful block");
						break;
                    default:
						SdkLog.warn("HONativeNFCWrapper", "doCardWrite fail resultCode: " + resultCode);
						break;
                }

				// Reached only when a result code came back; after a select-application failure
				// the mode stays 2, no result is posted, and the next tag runs the write again.
				operationMode = 0;
			} catch (RavKavSelectApplicationException e) {
				SdkLog.warn("HONativeNFCWrapper", "doCardWrite", e);
			}
		});
	}

	@OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
	private void onCreate(){
		if(getContext() != null){
			// The no-argument Handler binds to the looper of the thread running ON_CREATE, which
			// for lifecycle events is the main thread.
			handler = new Handler();
			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());
			nfcEnabled = nfcAdapter != null && nfcAdapter.isEnabled();
		}
	}

	@OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
	private void onPause() {
		if(getActivity() == null){
			SdkLog.warn("HONativeNFCWrapper", "getActivity() == null");
		} else {
			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
			if (nfcAdapter != null) {
				// Reader mode belongs to the resumed activity, so it is turned off here and turned
				// on again in onResume.
				nfcAdapter.disableReaderMode(getActivity());
			}
		}
	}

	@OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
	private void onResume() {
		if(getContext() != null){
			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());
			nfcEnabled = nfcAdapter != null && nfcAdapter.isEnabled();
			if (nfcEnabled) {
				Bundle options = new Bundle();
				// Delay between presence checks of the tag, in ms
				options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 200);
				// Enable ReaderMode for all types of card and skip the NDEF check
				if(nfcAdapter != null) {
					// Registers this object as the ReaderCallback, so onTagDiscovered fires for
					// tags of any listed technology while the activity is resumed.
					nfcAdapter.enableReaderMode(getActivity(),
							this,
							NfcAdapter.FLAG_READER_NFC_A |
									NfcAdapter.FLAG_READER_NFC_B |
									NfcAdapter.FLAG_READER_NFC_F |
									NfcAdapter.FLAG_READER_NFC_V |
									NfcAdapter.FLAG_READER_NFC_BARCODE |
									NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
							options);
				}
			}
		}
	}


	private void doCardRead(Tag tag){
		SdkLog.info("HONativeNFCWrapper", "doCardRead");
		// The analytics event is sent before any card I/O, so it counts attempts rather than
		// successful reads.
		DataRepositoryCommonAbs dataRepository = getDataRepository();
		if(dataRepository != null) {
			dataRepository.postAnalyticEvent(new HOAnalyticEvent("Read Rav-kav"));
		}

		// Busy is posted before the read is queued, so onStateChanged(true) reaches the listener
		// before the false sent by either outcome.
		handler.post(() -> {
			if (this.stateListener != null) {
				stateListener.onStateChanged(true);
			}
		});

		executor.execute(()->{
			RavKavReader ravKavReader = new RavKavReader();

			try {
				ravKavReader.readCard(tag);
			} catch (RavKavReadException e) {
				SdkLog.error("HONativeNFCWrapper", e);

				handler.post(() -> {
					if (this.stateListener != null) {
						stateListener.onStateChanged(false);
					}
				});

				// On a read failure the card data listener is not called; only the busy flag is
				// cleared.
				return;
			}

			// readCard's result is not used; the objects are taken from the CalypsoApp singleton's
			// storage afterwards, and the listener receives this same list reference.
			ArrayList<RavKavObject> ravKavObjects = CalypsoApp.getInstance().getRavKavCardStorage().ravKavObjects;

			handler.post(() -> {
				if (ravKavObjects != null) {
					if (this.cardDataListener != null) {
						cardDataListener.onCardData(ravKavObjects);
					}
				}

				if (this.stateListener != null) {
					stateListener.onStateChanged(false);
				}
			});
		});
	}

	private DataRepository getDataRepository(){
		SdkManager sdkManager = SdkManager.getInstance();
		return sdkManager.getDataRepository();
	}

	/**
	 * @param operationMode - should be the write mode (2)
	 * @param ipAddress ipAddress of the web service server that writes the card
	 */
	public HONativeNFCWrapper(Activity activity, int operationMode, String ipAddress) {
		activityRef = new WeakReference<>(activity);
		this.operationMode = operationMode;
		messageHandler = new ProgressHandler();
		this.ipAddress = ipAddress;
	}

	private void doCardEMVRead(Tag tag){
		SdkLog.info("HONativeNFCWrapper", "doCardEMVRead");
		// Technologies are tried in the order IsoDep, NfcB, NfcA; a tag with none of them gets no
		// state or result callback.
		IsoDep isoDep = IsoDep.get(tag);
		if(isoDep != null){
			doEmvReadIsoDep(isoDep);
		} else {
			NfcB nfcB = NfcB.get(tag);
			if(nfcB != null){
				doEmvReadNfcB(nfcB);
			} else {
				NfcA nfcA = NfcA.get(tag);
				if(nfcA != null){
					doEmvReadNfcA(nfcA);
				}

			}

		}

	}

	private void doEmvReadIsoDep(IsoDep isoDep){
		SdkLog.info("HONativeNFCWrapper", "doCardEMVRead:isoDep");

		handler.post(() -> {
			if (this.stateListener != null) {
				stateListener.onStateChanged(true);
			}
		});

		executor.execute(()->{
			h provider = new h();
			provider.a(isoDep);

			try {
				// Only the IsoDep variant skips connect when already connected; the NfcB and NfcA
				// variants call connect each time.
				if (!isoDep.isConnected()) {
					isoDep.connect();
				}
				c card;

				card = new a(provider, true).c();

				// A null card result is dropped the same way as a missing EMV listener.
				handler.post(() -> {
					if (emvListener != null && card != null) {
						emvListener.onResult(card);
					}
				});
			} catch (CommunicationException e) {
				SdkLog.error("HONativeNFCWrapper",e);
			} catch (IOException e) {
				SdkLog.error("HONativeNFCWrapper",e);
			} finally {
				// The tech is closed and busy cleared on every path, failures included, so the
				// state listener is not left at true.
				try {
					isoDep.close();
				} catch (Exception e) {
					// Close failures are logged at verbose level and do not change the outcome.
					SdkLog.verbose("HONativeNFCWrapper", "isoDep.close()", e);
				}
				handler.post(() -> {
					if (this.stateListener != null) {
						stateListener.onStateChanged(false);
					}
				});
			}
		});
	}

	private void doEmvReadNfcB(NfcB isoDep){
		SdkLog.info("HONativeNFCWrapper", "doCardEMVRead");

		handler.post(() -> {
			if (this.stateListener != null) {
				stateListener.onStateChanged(true);
			}
		});

		executor.execute(()->{
			f provider = new f();
			provider.a(isoDep);

			try {
				// Mirrors the IsoDep flow with a different provider class and an unconditional
				// connect.
				isoDep.connect();
				c card;

				card = new a(provider, true).c();

				handler.post(() -> {
					if (emvListener != null && card != null) {
						emvListener.onResult(card);
					}
				});
			} catch (CommunicationException e) {
				SdkLog.error("HONativeNFCWrapper",e);
			} catch (IOException e) {
				SdkLog.error("HONativeNFCWrapper",e);
			} finally {
				try {
					isoDep.close();
				} catch (IOException e) {
					SdkLog.verbose("HONativeNFCWrapper", "isoDep.close()", e);
				}
				handler.post(() -> {
					if (this.stateListener != null) {
						stateListener.onStateChanged(false);
					}
				});
			}
		});
	}

	private void doEmvReadNfcA(NfcA isoDep){
		SdkLog.info("HONativeNFCWrapper", "doCardEMVRead");

		handler.post(() -> {
			if (this.stateListener != null) {
				stateListener.onStateChanged(true);
			}
		});

		executor.execute(()->{
			e provider = new e();
			provider.a(isoDep);

			try {
				// Same sequence as the NfcB flow, using the NfcA tech and its own provider class.
				isoDep.connect();
				c card;

				card = new a(provider, true).c();

				handler.post(() -> {
					if (emvListener != null && card != null) {
						emvListener.onResult(card);
					}
				});
			} catch (CommunicationException e) {
				SdkLog.error("HONativeNFCWrapper",e);
			} catch (IOException e) {
				SdkLog.error("HONativeNFCWrapper",e);
			} finally {
				try {
					isoDep.close();
				} catch (IOException e) {
					SdkLog.verbose("HONativeNFCWrapper", "isoDep.close()", e);
				}
				handler.post(() -> {
					if (this.stateListener != null) {
						stateListener.onStateChanged(false);
					}
				});
			}
		});
	}


	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setCardDataListener(CardDataListener cardDataListener) {
		this.cardDataListener = cardDataListener;
	}

	public void setWriteResultListener(WriteResultListener writeResultListener) {
		this.writeResultListener = writeResultListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		messageHandler.setProgressListener(progressListener);
	}

	public void setStartListener(StartListener startListener) {
		messageHandler.setStartListener(startListener);
	}

	/**
	 * for the EMV read mode (4) only
	 * @param emvListener - result listener
	 */
	public void setEmvListener(ApduResultListener emvListener) {
		this.emvListener = emvListener;
	}

	/**
	 * can throw RuntimeException if no ipAddress set in the HONativeNFCWrapper and mode is the write mode (2)
	 * @param operationMode
	 */
	public void setOperationMode(int operationMode) {
		// Mode 2 needs ipAddress; set the public field or use the three-argument constructor
		// before calling this.
		if(operationMode == 2){
			if(ipAddress == null){
				throw new RuntimeException("can not set OPERATION_MODE_WRITE ipAddress == null");
			}
		}
		// The new mode applies to the next discovered tag; a write already running still sets it
		// to 0 when it returns.
		this.operationMode = operationMode;
	}

	/**
	 * Static, so it holds no reference to the wrapper; bound to the main looper, so listeners run
	 * there whatever thread sends the messages.
	 */
	static class ProgressHandler extends Handler {

		private ProgressListener progressListener;


		ProgressHandler() {
			super(Looper.getMainLooper());
		}

		public void setProgressListener(ProgressListener progressListener) {
			this.progressListener = progressListener;
		}

		private StartListener startListener;
		private boolean started = false;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// -2 marks the start of a write
			if(msg.what == -2){
				// Resets started so the next progress message counts as this write's first; the -2
				// itself reports no progress.
				started = false;
				return;
			}
			// onStart(true) fires once per write, on its first progress message.
			if(!started){
				started = true;
				if(startListener != null) {
					startListener.onStart(true);
				}
			}
			if(progressListener != null) {
				// Progress is what divided by 5, so what 3 gives 0.6 and what 5 gives 1.0.
				progressListener.onProgress(msg.what / 5.0F);
			}
		}

		public void setStartListener(StartListener startListener) {
			this.startListener = startListener;
		}
	}
}
