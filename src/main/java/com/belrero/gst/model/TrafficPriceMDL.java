/*
 * Carries one price record: a distance, five money amounts, the In and Out station, road and area
 * numbers, and two split-road strings. Every accessor stores and returns its value unchanged
 * except the money getters, which narrow the stored double to an int.
 */
package com.belrero.gst.model;

public class TrafficPriceMDL {
	/**
	 * Kept as a double with no rounding, unlike the money amounts, which are read back as ints.
	 */
	private double miles;
	private double money5;
	private double money4;
	private double money3;
	private double money2;
	private double money1;
	private int flagstationno;
	private int OutStationNo;
	private int OutRoadNo;
	private int OutAreaNo;
	private int InStationNo;
	private int InAreaNo;
	private int InRoadNo;
	/**
	 * Free-form text returned exactly as stored; nothing here parses or splits it.
	 */
	private String splitroadcomb;
	private String splitroadstationcomb;

	public double getMiles() {
		return miles;
	}

	public void setMiles(double miles) {
		this.miles = miles;
	}

	/**
	 * The cast truncates toward zero, so 37.9 becomes 37 and -2.5 becomes -2; values beyond the
	 * int range clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN gives 0.
	 */
	public int getMoney5() {
		return (int) money5;
	}

	public void setMoney5(double money5) {
		this.money5 = money5;
	}

	/**
	 * Same truncation as getMoney5.
	 */
	public int getMoney4() {
		return (int) money4;
	}

	public void setMoney4(double money4) {
		this.money4 = money4;
	}

	public int getMoney3() {
		return (int) money3;
	}

	public void setMoney3(double money3) {
		this.money3 = money3;
	}

	public int getMoney2() {
		return (int) money2;
	}

	public void setMoney2(double money2) {
		this.money2 = money2;
	}

	public int getMoney1() {
		return (int) money1;
	}

	public void setMoney1(double money1) {
		this.money1 = money1;
	}

	public int getFlagStationNo() {
		return flagstationno;
	}

	public void setFlagStationNo(int flagstationno) {
		this.flagstationno = flagstationno;
	}

	public int getOutStationNo() {
		return OutStationNo;
	}

	public void setOutStationNo(int outStationNo) {
		OutStationNo = outStationNo;
	}

	public int getOutRoadNo() {
		return OutRoadNo;
	}

	public void setOutRoadNo(int outRoadNo) {
		OutRoadNo = outRoadNo;
	}

	public int getOutAreaNo() {
		return OutAreaNo;
	}

	public void setOutAreaNo(int outAreaNo) {
		OutAreaNo = outAreaNo;
	}

	public int getInStationNo() {
		return InStationNo;
	}

	public void setInStationNo(int inStationNo) {
		InStationNo = inStationNo;
	}

	public int getInAreaNo() {
		return InAreaNo;
	}

	public void setInAreaNo(int inAreaNo) {
		InAreaNo = inAreaNo;
	}

	public int getInRoadNo() {
		return InRoadNo;
	}

	public void setInRoadNo(int inRoadNo) {
		InRoadNo = inRoadNo;
	}

	public String getSplitRoadComb() {
		return splitroadcomb;
	}

	public void setSplitRoadComb(String splitroadcomb) {
		this.splitroadcomb = splitroadcomb;
	}

	public String getSplitRoadStationComb() {
		return splitroadstationcomb;
	}

	public void setSplitRoadStationComb(String splitroadstationcomb) {
		this.splitroadstationcomb = splitroadstationcomb;
	}
}
