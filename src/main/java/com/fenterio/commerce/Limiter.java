/*
 * Coordinates exclusive use of audio and Bluetooth across all Limiter instances: the two
 * semaphores are static, while each instance tracks in its own flags whether it currently holds
 * each permit. Callers pair acquire with release using the same lock flags. acquire takes audio
 * before Bluetooth and gives audio back when Bluetooth cannot be obtained.
 */
package com.fenterio.commerce;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Limits audio and Bluetooth access to one holder at a time, using a single-permit semaphore for each.
 */
class Limiter
{
	private final static Semaphore audioSemaphore = new Semaphore(1);
	private final static Semaphore bluetoothSemaphore = new Semaphore(1);
	private static final Logger logger = LoggerFactory.getLogger(Limiter.class);

	/**
	 * True while this instance holds the permit. This makes repeated acquire calls on one instance
	 * succeed at once instead of blocking on its own permit.
	 */
	private volatile boolean audioAcquired;
	private volatile boolean bluetoothAcquired;
	
	public boolean acquire(String id, int timeoutSeconds, boolean audioLock, boolean bluetoothLock)
	{		
		boolean acquiredAudio = audioLock ? acquireAudio(id, timeoutSeconds) : false;
		// Bluetooth is tried only when audio was not requested or was obtained, so a failed audio
		// wait is never followed by a Bluetooth wait. Example: both are requested, audio is
		// obtained, and Bluetooth times out after timeoutSeconds; audio is then released and false
		// is returned.
		boolean acquiredBluetooth = (bluetoothLock && (!audioLock || acquiredAudio)) ? acquireBluetooth(id, timeoutSeconds) : false;
		
		if (bluetoothLock && !acquiredBluetooth && acquiredAudio)
		{
			// Bluetooth needed and couldn't get it, give back Audio if did acquire it.
			releaseAudio();
		}
				
		return (!audioLock || acquiredAudio) && (!bluetoothLock || acquiredBluetooth);
	}
			
	private boolean acquireAudio(String id, int timeoutSeconds)
	{
		try
		{
			if (!audioAcquired)
			{
				logger.debug(id + " tries to acquire audio from " + audioSemaphore + " with " + audioSemaphore.availablePermits());
				// tryAcquire waits up to timeoutSeconds. An interrupt during the wait is caught
				// below and reported as false.
				audioAcquired = audioSemaphore.tryAcquire(1, timeoutSeconds, TimeUnit.SECONDS);
			}
			else
			{
				logger.debug("audio already acquired");
			}
			return audioAcquired;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	private boolean acquireBluetooth(String id, int timeoutSeconds)
	{
		try
		{
			if (!bluetoothAcquired)
			{
				logger.debug(id + "tries to acquire bluetooth from " + bluetoothSemaphore + " with " + bluetoothSemaphore.availablePermits());
				bluetoothAcquired = bluetoothSemaphore.tryAcquire(1, timeoutSeconds, TimeUnit.SECONDS);
			}
			else
			{
				logger.debug("bluetooth already acquired");
			}
			return bluetoothAcquired;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public void release(boolean audioLock, boolean bluetoothLock)
	{
		if (audioLock)
			releaseAudio();
		
		if (bluetoothLock)
			releaseBluetooth();
	}
			
	private void releaseAudio()
	{
		if (audioAcquired)
		{
			// The permit is returned only while the semaphore shows none available, which keeps
			// the permit count from rising above one.
			if (audioSemaphore.availablePermits() == 0)
			{
				audioAcquired = false;
				logger.debug("releasing audio");
				audioSemaphore.release();
			}	
		}
	}
	
	private void releaseBluetooth()
	{
		if (bluetoothAcquired)
		{
			if (bluetoothSemaphore.availablePermits() == 0)
			{
				bluetoothAcquired = false;
				logger.debug("releasing bluetooth");
				bluetoothSemaphore.release();
			}
		}	
	}
}
