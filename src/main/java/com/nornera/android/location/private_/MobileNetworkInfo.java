package com.nornera.android.location.private_;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

/**
 * One cell observation. networkType is 1 for GSM, 2 for LTE and 3 for WCDMA. cellId and areaCode
 * hold CID and LAC, or CI and TAC for LTE; signalStrength is in dBm.
 */
public class MobileNetworkInfo
{
	private int networkType;
	private int cellId;
	private int areaCode;
	private int signalStrength;
	private int mobileCountryCode;
	private int mobileNetworkCode;

	/**
	 * Leaves every field at 0, which isValid rejects.
	 */
	public MobileNetworkInfo()
	{}

	public MobileNetworkInfo(CellInfoGsm cellInfo)
	{
		CellIdentityGsm identity = cellInfo.getCellIdentity();
		CellSignalStrengthGsm signal = cellInfo.getCellSignalStrength();

		this.networkType = 1;
		this.cellId = identity.getCid();
		this.areaCode = identity.getLac();

		this.signalStrength = signal.getDbm();
		this.mobileCountryCode = identity.getMcc();
		this.mobileNetworkCode = identity.getMnc();
	}

	public MobileNetworkInfo(CellInfoLte cellInfo)
	{
		CellIdentityLte identity = cellInfo.getCellIdentity();
		CellSignalStrengthLte signal = cellInfo.getCellSignalStrength();

		this.networkType = 2;
		this.cellId = identity.getCi();
		this.areaCode = identity.getTac();

		this.signalStrength = signal.getDbm();
		this.mobileCountryCode = identity.getMcc();
		this.mobileNetworkCode = identity.getMnc();
	}

	public MobileNetworkInfo(CellInfoWcdma cellInfo)
	{
		CellIdentityWcdma identity = cellInfo.getCellIdentity();
		CellSignalStrengthWcdma signal = cellInfo.getCellSignalStrength();

		this.networkType = 3;
		this.cellId = identity.getCid();
		this.areaCode = identity.getLac();

		this.signalStrength = signal.getDbm();
		this.mobileCountryCode = identity.getMcc();
		this.mobileNetworkCode = identity.getMnc();
	}

	public int getNetworkType()
	{
		return networkType;
	}

	public int getCellId()
	{
		return cellId;
	}

	public int getAreaCode()
	{
		return areaCode;
	}

	public int getSignalStrength()
	{
		return signalStrength;
	}

	public int getMobileCountryCode()
	{
		return mobileCountryCode;
	}

	public int getMobileNetworkCode()
	{
		return mobileNetworkCode;
	}

	/**
	 * Public Methods
	 */

	public boolean isValid()
	{
		// Android reports unknown identity fields as Integer.MAX_VALUE, so that value and 0 are
		// rejected. MCC and MNC must lie in 1..999; for example, MCC 0 or 1000 fails.
		return cellId != Integer.MAX_VALUE && cellId != 0 &&
				areaCode != Integer.MAX_VALUE && areaCode != 0 &&
			mobileCountryCode > 0 && mobileCountryCode <= 999 &&
			mobileNetworkCode > 0 && mobileNetworkCode <= 999;
	}

	/**
	 * Compares all six fields, including signal strength, so the same cell measured at two levels
	 * is not equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		MobileNetworkInfo that = (MobileNetworkInfo) o;

		if (cellId != that.cellId)
		{
			return false;
		}
		if (areaCode != that.areaCode)
		{
			return false;
		}
		if (signalStrength != that.signalStrength)
		{
			return false;
		}
		if (mobileNetworkCode != that.mobileNetworkCode)
		{
			return false;
		}
		if (mobileCountryCode != that.mobileCountryCode)
		{
			return false;
		}
		return networkType == that.networkType;

	}

	@Override
	public int hashCode()
	{
		// Uses the same six fields as equals, keeping the two consistent.
		int result = networkType;
		result = 31 * result + cellId;
		result = 31 * result + areaCode;
		result = 31 * result + signalStrength;
		result = 31 * result + mobileNetworkCode;
		result = 31 * result + mobileCountryCode;
		return result;
	}

	@Override
	public String toString()
	{
		return "MobileNetworkInfo{" +
			"networkType='" + networkType + '\'' +
			", cellId='" + cellId + '\'' +
			", areaCode='" + areaCode + '\'' +
			", signalStrength=" + signalStrength +
			", mnc=" + mobileNetworkCode +
			", mnn=" + mobileCountryCode +
			'}';
	}
}
