package com.fenterio.commerce;

import android.content.Context;

import com.ingenico.ipclbridge.iPclBridge;
import com.ingenico.pclutilities.PclUtilities;

import deckard.content.android.AndroidContext;

import java.util.ConcurrentModificationException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IngenicoPclServiceAndroid implements CardReaderServiceInterface, iPclBridge.Delegate
{
	private static final Logger			logger						= LoggerFactory.getLogger(IngenicoPclServiceAndroid.class);

	private Context						androidContext;
	private CardReaderServiceListener	listener;
	private iPclBridge					pclBridge;
	/**
	 * Armed by startPclBridge so that only the first BridgeDidOpenFor after each start reports
	 * cardReaderServiceDidStart; later opens are only logged.
	 */
	private boolean						notifyListenerOnPclOpenBridge;
	/**
	 * Set only by isCardReaderAvailable. Until a reader has been found it is null, and
	 * startPclBridge passes that value to the bridge.
	 */
	private String						availableReaderAddress;
	/**
	 * Counts consecutive ConcurrentModificationException failures in the current start. It is
	 * reset to 0 at the start and after a success, which also ends the retry loop.
	 */
	private int							pclBridgeStartFailures;

	IngenicoPclServiceAndroid(deckard.content.Context context)
	{
		androidContext = ((AndroidContext) context).getContext();
		pclBridge = iPclBridge.InitiateBridgeFor(12000, "127.0.0.1", this, androidContext);
	}

	@Override
	public boolean isCardReaderAvailable()
	{
		if (pclBridge == null)
			return false;

		Set<PclUtilities.BluetoothCompanion> devices = pclBridge.GetConnectedDevices();

		if (devices != null)
		{
			// Returns on the first matching device, so with several matching readers the set's
			// iteration order decides which address is kept. With no match, the previously stored
			// address is left unchanged.
			for (PclUtilities.BluetoothCompanion device : devices)
			{
				String name = device.getBluetoothDevice().getName();
				String address = device.getBluetoothDevice().getAddress();
				if (isUppDevice(name))
				{
					logger.debug("IngenicoPclServiceAndroid :: card reader available: {} - {}", address, name);
					availableReaderAddress = address;
					return true;
				}
			}
		}

		logger.debug("IngenicoPclServiceAndroid :: card reader not available");
		return false;
	}

	private boolean isUppDevice(String name)
	{
		if (name == null)
			return false;
		name = name.toLowerCase();
		// The match is case-insensitive. For example, "Link/2500" becomes "link/2500" and matches,
		// as does "LK2500"; a name containing "link" but not "2500" does not match.
		return (name.contains("link") || name.contains("lk")) && name.contains("2500");
	}

	@Override
	public void startCardReaderService()
	{
		pclBridgeStartFailures = 0;
		// Example: three exceptions followed by a success run startPclBridge four times and return
		// normally. Five exceptions in a row rethrow the fifth to the caller.
		do
		{
			try
			{
				startPclBridge();
				pclBridgeStartFailures = 0;
			}
			catch (ConcurrentModificationException e)
			{
				// starting the bridge can fail this way; retry up to 5 attempts
				pclBridgeStartFailures++;
				if (pclBridgeStartFailures < 5)
				{
					logger.debug("IngenicoPclServiceAndroid :: exception while starting PCL Service, retrying...");
				}
				else
				{
					logger.debug("IngenicoPclServiceAndroid :: exception while starting PCL Service, max retry limit exceeded");
					throw e;
				}
			}
		}
		while (pclBridgeStartFailures > 0 && pclBridgeStartFailures < 5);
	}

	private void startPclBridge()
	{
		// The old bridge is stopped before it is replaced. The flag is set before Start so it is
		// already armed when the new bridge reports that it opened.
		pclBridge.Stop();
		pclBridge = iPclBridge.InitiateBridgeFor(12000, availableReaderAddress, this, androidContext);		
		notifyListenerOnPclOpenBridge = true;
		pclBridge.Start();
	}

	@Override
	public void stopCardReaderService()
	{
		pclBridge.Stop();
	}

	@Override
	public void setCardReaderServiceListener(CardReaderServiceListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void BridgeDidOpenFor(String address, Integer port)
	{
		logger.info("IngenicoPclServiceAndroid :: BridgeDidOpenFor: {}", address);
		if (notifyListenerOnPclOpenBridge)
		{
			notifyListenerOnPclOpenBridge = false;
			listener.cardReaderServiceDidStart();
		}
		
	}

	@Override
	public void BridgeDidClose(String address)
	{
		logger.info("IngenicoPclServiceAndroid :: BridgeDidClose: {}", address);
		listener.cardReaderServiceDidStop();
	}

	@Override
	public void IPclBridgeLogEntry(String message, String component, iPclBridge.Severity severity)
	{
		// Severities other than the four listed are not logged.
		switch (severity)
		{
			case ERROR:
				logger.error("Ingenico :: PCL Service - {} - {}", component, message);
				break;
			case WARNING:
				logger.warn("Ingenico :: PCL Service - {} - {}", component, message);
				break;
			case INFO:
				logger.info("Ingenico :: PCL Service - {} - {}", component, message);
				break;
			case DEBUG:
				logger.debug("Ingenico :: PCL Service - {} - {}", component, message);
				break;
		}
	}
}
