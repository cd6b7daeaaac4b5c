/*
 * Builds a device identifier string and keeps it in a file named "IMEI.1234" under
 * ActivityStaticValue.ALBUM_PATH_Data. getDeviceId first tries the stored value through getRecord
 * and readRecordString. If there is none, it joins the /proc/cpuinfo serial with the Wi-Fi MAC
 * address. Whenever the built or stored value equals a fixed sentinel string, getNewIMEI replaces
 * it with an MD5 of the telephony device id, or of a serial (or random UUID) plus MAC. saveRecord
 * writes the result as one serialized String, so later calls read it back unchanged.
 */
package com.talnonia.anyframe.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.talnonia.anyframe.ActivityStaticValue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.UUID;

public class DeviceUuidFactory {

	public DeviceUuidFactory(){
	}
	/**
	 * A stored value is returned as is unless it matches the sentinel. A freshly joined serial and
	 * MAC that is not the sentinel is saved raw, without hashing.
	 */
	public String getDeviceId(Context context) {
		String IMEI_HEAD = null;
		// This is null both when the file is missing and when it cannot be read, so an unreadable
		// record leads to a new id that overwrites it.
		IMEI_HEAD = getRecord();
		if (IMEI_HEAD == null) {
			StringBuffer sBuffer = new StringBuffer();
			String cupserial = getCPUSerial();
			String wifiId = getWIFIMACID(context);
			// StringBuffer appends a null MAC as the text "null", so the joined value is then the
			// serial followed by "null".
			sBuffer.append(cupserial).append(wifiId);
			IMEI_HEAD = sBuffer.toString();
			// CPU serial and MAC address are both placeholders, so no usable id
			if(IMEI_HEAD.equals("000000000000000002:00:00:00:00:00")){
				IMEI_HEAD = getNewIMEI(context);
			}
			saveRecord(IMEI_HEAD);
		} else {
			// A sentinel left in the file is replaced and rewritten, so later calls stop
			// recomputing.
			if (IMEI_HEAD.equals("000000000000000002:00:00:00:00:00")) {
				IMEI_HEAD = getNewIMEI(context);
				saveRecord(IMEI_HEAD);
			}
		}
		return IMEI_HEAD;
	}

	/**
	 * get MD5 of the device IMEI, or of CPU serial (or a random UUID) plus WIFI MAC ADDRESS
	 */
	private String getNewIMEI(Context context) {
		StringBuffer sBuffer = new StringBuffer();
		String result = null;
		// Telephony is tried first; the serial and MAC path is used only when this returns null or
		// empty.
		result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		if (StringUtil.isEmpty(result)) {
			String cupserial = getCPUSerial();
			// "0000000000000000" is the default getCPUSerial returns when no Serial line is found.
			// A random UUID then takes its place, so only the saved record keeps the id stable.
			if (StringUtil.isEmpty(cupserial) || cupserial.equals("0000000000000000")) {
				cupserial = String.valueOf(UUID.randomUUID());
			}
			String wifiId = getWIFIMACID(context);
			sBuffer.append(cupserial).append(wifiId);
			result = sBuffer.toString();
		}
		return MD5.getMD5(result);
	}

	/**
	 * 保存信息
	 * 
	 */
	private void saveRecord(String record) {
		try {
			File file = new File(
					ActivityStaticValue.ALBUM_PATH_Data,
					"IMEI.1234");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates the file, so each save replaces the previous record with
			// a stream header plus one String object.
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(file));
			oos.writeObject(record);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取信息
	 * 
	 */
	public String getRecord() {
		try {
			File file = new File(ActivityStaticValue.ALBUM_PATH_Data,"IMEI.1234");
			if (!file.exists()) {
				return null;
			}
			String imei = readRecordString(file);
			return imei;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the single String that saveRecord wrote with ObjectOutputStream.
	 */
	private static String readRecordString(File file) throws IOException {
		// The file is parsed by hand: magic and version shorts, then one type code. TC_NULL yields
		// null, and TC_STRING is followed by a modified-UTF string with a two-byte length that
		// readUTF reads. Any other code, including the long-string form, raises
		// StreamCorruptedException.
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			if (in.readShort() != ObjectStreamConstants.STREAM_MAGIC
					|| in.readShort() != ObjectStreamConstants.STREAM_VERSION) {
				throw new StreamCorruptedException("invalid stream header");
			}
			byte tc = in.readByte();
			if (tc == ObjectStreamConstants.TC_NULL) {
				return null;
			}
			if (tc != ObjectStreamConstants.TC_STRING) {
				throw new StreamCorruptedException("unexpected record type");
			}
			return in.readUTF();
		} finally {
			in.close();
		}
	}

	/**
	 * get quasi CPUSerial
	 * 
	 * @return
	 */
	public String getCPUSerial() {
		String cpuAddress = "0000000000000000";
		try {
			// Scans at most 99 lines and takes the first line containing "Serial". The text after
			// its first colon is trimmed, so "Serial : 00ab12" gives "00ab12".
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (int i = 1; i < 100; i++) {
				String str = input.readLine();
				if (str != null) {
					if (str.indexOf("Serial") > -1) {
						cpuAddress = str.substring(str.indexOf(":") + 1,
								str.length()).trim();
						break;
					}
				} else {
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return cpuAddress;
	}

	/**
	 * Returns "" when there is no adapter or when any exception is thrown.
	 */
	@Deprecated
	public String getBlueId() {
		String m_szDevIDShort = "";
		try {
			BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (m_BluetoothAdapter == null) {
				m_szDevIDShort = "";
			} else {
				m_szDevIDShort = m_BluetoothAdapter.getAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m_szDevIDShort;
	}
	/**
	 * Returns whatever WifiInfo reports, which may be null.
	 */
	public String getWIFIMACID(Context context){
		String macAddress= null;
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		macAddress = wifiInfo.getMacAddress();
		return macAddress;
	}
}
