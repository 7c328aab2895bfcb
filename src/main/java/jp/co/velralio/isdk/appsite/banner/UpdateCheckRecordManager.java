/*
 * Persists a single UpdateCheckRecord as a properties file through HddAccessor and keeps the last
 * stored or loaded record in memory. Callers take the shared instance and call init before store
 * or either load; those methods throw IllegalStateException until the accessor reports it is
 * initialized, and terminate releases it. Once a record is cached, later loads return it without
 * reading the file, whichever lock mode is asked for. Storage and parse failures surface as
 * UpdateCheckRecordException carrying one of three error code strings.
 */
package jp.co.velralio.isdk.appsite.banner;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

import jp.co.velralio.isdk.appsite.common.HddAccessor;
import jp.co.velralio.isdk.appsite.common.HddException;

public class UpdateCheckRecordManager
{
	private static final String TAG = "AppSite";

	/**
	 * The error code is both the exception message and the value returned by getErrorCode.
	 */
	public static class UpdateCheckRecordException extends Exception
	{
		private static final long serialVersionUID = -1499373849440752879L;
		private final String mErrorCode;
		public static final String ERROR_FILE_NOT_FOUND = "error_file_not_found";
		public static final String ERROR_FILE_ACCESS_FAILED = "error_file_access_failed";
		public static final String ERROR_INVALID_FILE = "error_invalid_file";

		public UpdateCheckRecordException(String errorCode) {
			super(errorCode);
			this.mErrorCode = errorCode;
		}

		public String getErrorCode() {
			return this.mErrorCode;
		}
	}
	public static final String ERROR_FILE_NOT_FOUND = "error_file_not_found";
	public static final String ERROR_FILE_ACCESS_FAILED = "error_file_access_failed";
	public static final String ERROR_INVALID_FILE = "error_invalid_file";

	public static final String FILE_NAME = "updateCheckRecord.properties";
	private static UpdateCheckRecordManager mInstance;

	private HddAccessor mHddAccessor = new HddAccessor();
	private UpdateCheckRecord mRecordCache;

	/**
	 * The instance is created on the first call and every later call returns that same object, so
	 * the record cache below is shared by all callers.
	 */
	public static UpdateCheckRecordManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new UpdateCheckRecordManager();
		}
		return mInstance;
	}

	private UpdateCheckRecordManager()
	{
	}

	public void init(Context context)
	{
		mHddAccessor.init(context);
	}

	public void terminate(Context context)
	{
		mHddAccessor.terminate(context);
	}

	public boolean store(Context context, UpdateCheckRecord record) throws UpdateCheckRecordException
	{
		if (!mHddAccessor.isInitialized())
		{
			throw new IllegalStateException("UpdateCheckRecoredManager is not initialized.");
		}

		Properties props = record.exportProperties();
		try
		{
			mHddAccessor.storeProperties(context, props, FILE_NAME);
			// The cache is replaced only after storeProperties returns, so a failed write leaves
			// the previously cached record in place.
			mRecordCache = record;
			return true;
		}
		catch (HddException e)
		{
			Log.d(TAG, "HDD store failed. errorCode:[" + e.getErrorCode() + "]");
			throw new UpdateCheckRecordException(convertErrorCode(e));
		}
	}

	public UpdateCheckRecord load(Context context) throws UpdateCheckRecordException
	{
		if (!mHddAccessor.isInitialized())
		{
			throw new IllegalStateException("UpdateCheckRecoredManager is not initialized.");
		}

		return load(context, true);
	}

	public UpdateCheckRecord loadWithoutLock(Context context) throws UpdateCheckRecordException
	{
		if (!mHddAccessor.isInitialized())
		{
			throw new IllegalStateException("UpdateCheckRecoredManager is not initialized.");
		}

		return load(context, false);

	}

	/**
	 * The cache is checked before any read, so lockFlag only chooses between the locking and
	 * non-locking HddAccessor read when nothing has been cached yet.
	 */
	private UpdateCheckRecord load(Context context, boolean lockFlag)
			throws UpdateCheckRecordException
	{
		UpdateCheckRecord record;
		if (mRecordCache != null)
		{
			Log.d(TAG, "return cache");
			record = mRecordCache;
		}
		else
		{
			try
			{
				Properties props;
				if (lockFlag)
				{
					props = mHddAccessor.loadProperties(context, FILE_NAME);
				}
				else
				{
					props = mHddAccessor.loadPropertiesWithoutLock(context, FILE_NAME);
				}
				// Only a successfully parsed record becomes the cache; on either failure the cache
				// stays null and the next load reads the file again.
				record = new UpdateCheckRecord(props);
				mRecordCache = record;
			}
			catch (HddException e)
			{
				Log.d(TAG, "HDD load failed. errorCode:[" + e.getErrorCode() + "]");
				throw new UpdateCheckRecordException(convertErrorCode(e));
			}
			catch (UpdateCheckRecord.ImportException e)
			{
				Log.d(TAG, "Failed to convert file to UpdateCheckRecord.");
				throw new UpdateCheckRecordException(ERROR_INVALID_FILE);
			}
		}
		return record;
	}

	/**
	 * Only the not-found code passes through unchanged; any other HddException code collapses to
	 * ERROR_FILE_ACCESS_FAILED.
	 */
	private String convertErrorCode(HddException e)
	{
		if (ERROR_FILE_NOT_FOUND.equals(e.getErrorCode()))
		{
			return ERROR_FILE_NOT_FOUND;
		}
		return ERROR_FILE_ACCESS_FAILED;
	}

}
