/*
 * Collects the outcome of one database request: error code and message, returned customer or
 * vendor lists, and the ids and point difference the request produced. It is tied to its request
 * by copying the command number from the DatabaseQueryParams in the constructor.
 */
package com.renmeto.nfc.flocktagmobile.helpers;

import java.util.ArrayList;

public class DatabaseResult {
	private int errorCode;
	private String errorMessage;
	private String returnFire;
	private Customer customer;
	private ArrayList<Vendor> vendors;
	private ArrayList<Customer> customers;
	private int cmd;
	private String uid;
	private String accountId;
	private int pointsDiff;
	
	/**
	 * The customers list starts empty, but vendors and customer stay null until set, and errorCode
	 * reads 0 until setErrorCode is called.
	 */
	public DatabaseResult(DatabaseQueryParams queryParams) {
		customers = new ArrayList<Customer>();
		
		// Copying cmd lets whoever reads the result tell which command produced it.
		setCmd(queryParams.getCmd());
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public int getErrorCode() {
		return errorCode;
	}
	
	public void setVendors(ArrayList<Vendor> vendors) {
		this.vendors = vendors;
	}
	public ArrayList<Vendor> getVendors() {
		return vendors;
	}

	public void setCustomers(ArrayList<Customer> customers){
		this.customers = customers;
	}
	public ArrayList<Customer> getCustomers(){
		return customers;
	}
	
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public Customer getCustomer() {
		return customer;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	public int getCmd() {
		return cmd;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUid(){
		return uid;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getAccountId() {
		return accountId;
	}
	
	public void setPointsDiff(int pointsDiff) {
		this.pointsDiff = pointsDiff;
	}
	public int getPointsDiff() {
		return pointsDiff;
	}
	
	public void setReturnFire(String returnFire) {
		this.returnFire = returnFire;
	}
	public String getReturnFire() {
		return returnFire;
	}
}
