/*
 * Records mono 8000 Hz microphone audio on its own thread and hands the whole clip to registered
 * listeners. Running the thread calls StartRecording, which uses findAudioRecord to pick 16-bit
 * PCM or fall back to 8-bit. WriteData then reads into memory until stopRecording stops the
 * AudioRecord. After that, onRecordingStopped releases the recorder and passes the bytes to each
 * listener; if no format initialises, every listener gets an error message instead.
 * getSuportedAudio runs the same probe statically without keeping a recorder.
 */
package za.co.brivevik.android.app.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Recorder extends Thread {
	private AudioRecord recorder;
	private int RECORDER_SAMPLERATE = 8000;
	private int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	/**
	 * Stays -1 until findAudioRecord stores the encoding that succeeded. WriteData sizes its read
	 * buffer from this value, so it must be set before reading starts.
	 */
	private int RECORDER_AUDIO_ENCODING = -1;

	public enum AudioType {
		pcm8bit, pcm16bit, invalid
	};

	/**
	 * Each listener here gets exactly one callback per recording, either the audio or an error.
	 */
	private List<RecorderListener> listeners = new ArrayList<RecorderListener>();

	public void addListener(RecorderListener rl) {
		listeners.add(rl);
	}

	public void run() {
		super.run();
		StartRecording();
	}

	/**
	 * Returns pcm16bit if a 16-bit recorder initialises, else pcm8bit if an 8-bit one does, else
	 * invalid. Exceptions from either probe are swallowed and count as unsupported.
	 */
	public static AudioType getSuportedAudio() {
		int recorder_channels = AudioFormat.CHANNEL_IN_MONO;
		int recorder_samplerate = 8000;
		int recorder_audio_encoding = AudioFormat.ENCODING_PCM_16BIT;

		// test whether the device supports 16 bit
		try {
			int len = AudioRecord.getMinBufferSize(recorder_samplerate,
					recorder_channels, recorder_audio_encoding);
			// A minimum buffer size of zero is taken to mean the format is unavailable.
			if (len != 0) {
				AudioRecord test_recorder = new AudioRecord(
						MediaRecorder.AudioSource.MIC, recorder_samplerate,
						recorder_channels, recorder_audio_encoding, len);

				if (test_recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					// The probe recorder is released at once, since only its state matters here.
					test_recorder.release();
					return AudioType.pcm16bit;
				}
			}
		} catch (Exception e) {
		}

		// test whether the device supports 8 bit
		try {
			recorder_audio_encoding = AudioFormat.ENCODING_PCM_8BIT;
			int len = AudioRecord.getMinBufferSize(recorder_samplerate,
					recorder_channels, recorder_audio_encoding);
			if (len != 0) {
				AudioRecord test_recorder = new AudioRecord(
						MediaRecorder.AudioSource.MIC, recorder_samplerate,
						recorder_channels, recorder_audio_encoding, len);

				if (test_recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					test_recorder.release();
					return AudioType.pcm8bit;
				}
			}
		} catch (Exception e) {
		}

		return AudioType.invalid;
	}

	/**
	 * Uses the same 16-bit-then-8-bit probe as getSuportedAudio, but keeps and returns the
	 * initialised recorder and stores its encoding. Null means neither format worked.
	 */
	private AudioRecord findAudioRecord() {
		try {
			int len = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
					RECORDER_CHANNELS, AudioFormat.ENCODING_PCM_16BIT);
			if (len != 0) {
				AudioRecord test_recorder = new AudioRecord(
						MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,
						RECORDER_CHANNELS, AudioFormat.ENCODING_PCM_16BIT, len);

				if (test_recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
					return test_recorder;
				}
			}
		} catch (Exception e) {
		}

		try {
			int len = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
					RECORDER_CHANNELS, AudioFormat.ENCODING_PCM_8BIT);
			if (len != 0) {
				AudioRecord test_recorder = new AudioRecord(
						MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,
						RECORDER_CHANNELS, AudioFormat.ENCODING_PCM_8BIT, len);

				if (test_recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_8BIT;
					return test_recorder;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	private void StartRecording() {

		// stop any existing recorders
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}

		// find a suitable audio recording config
		recorder = findAudioRecord();

		if (recorder == null) {
			// problem, we dont support the device
			for (RecorderListener rl : listeners) {
				rl.recorderFinishedError("Device does not support a suitable audio format");
			}
		} else {
			recorder.startRecording();
			WriteData();
		}
	}

	private void WriteData() {
		ByteArrayOutputStream raw_audio_data = new ByteArrayOutputStream();
		// Loops until stopRecording calls stop(), which changes the recording state. Each pass
		// reads up to one minimum-size buffer and appends only the bytes actually read.
		while (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			byte tempbuf[] = new byte[AudioRecord.getMinBufferSize(
					RECORDER_SAMPLERATE, RECORDER_CHANNELS,
					RECORDER_AUDIO_ENCODING)];
			try {
				int bytesread = recorder.read(tempbuf, 0, tempbuf.length);
				if (bytesread > 0) {
					raw_audio_data.write(tempbuf, 0, bytesread);
				}
			} catch (Exception e) {
			}
		}
		// The whole clip is held in memory; at 8000 Hz, 16-bit mono, that is 16000 bytes per
		// second.
		byte audiodata[] = raw_audio_data.toByteArray();
		onRecordingStopped(audiodata);
	}

	/**
	 * If the recorder does not exist yet, this retries after 1000 ms and once more after another
	 * 1000 ms, then gives up. The Handler binds to the calling thread's Looper, so the caller must
	 * be a thread that has one.
	 */
	public void stopRecording() {
		if (recorder != null) {
			recorder.stop();
		} else {
			// the recording might not have started yet,
			// so post a runnable in a second to stop it
			// that way the recorder should have been set by then
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (recorder == null) {
						// if it is still null, post another check in a second
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (recorder != null) {
									recorder.stop();
								}
							}
						}, 1000);
					} else if (recorder != null) {
						recorder.stop();						
					}
				}
			}, 1000);
		}
	}

	private void onRecordingStopped(byte audio[]) {
		// The recorder is released and cleared before listeners run, so a later StartRecording
		// finds nothing to stop.
		recorder.release();
		recorder = null;
		
		// notify all the listeners
		for (RecorderListener rl : listeners) {
			rl.recorderFinishedWithAudio(audio);
		}
	}
}
