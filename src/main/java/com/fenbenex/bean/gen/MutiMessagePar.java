/*
 * Composite request parameter that bundles a GetActionCountPar, a GetScanRecordsNumPar and a
 * GetUserCountPrivatePar; each is null until set.
 */
package com.fenbenex.bean.gen;

public class MutiMessagePar extends BasePar {
	private GetActionCountPar get_action_count;

	/**
	 * The field name scan_records_num_get orders its words differently from its type, and the
	 * accessors follow the field name, so a serializer keyed by name uses scan_records_num_get.
	 */
	private GetScanRecordsNumPar scan_records_num_get;

	private GetUserCountPrivatePar get_user_count_private;

	public GetActionCountPar getGet_action_count() {
		return get_action_count;
	}

	public void setGet_action_count(GetActionCountPar get_action_count) {
		this.get_action_count = get_action_count;
	}

	public GetScanRecordsNumPar getScan_records_num_get() {
		return scan_records_num_get;
	}

	public void setScan_records_num_get(GetScanRecordsNumPar scan_records_num_get) {
		this.scan_records_num_get = scan_records_num_get;
	}

	public GetUserCountPrivatePar getGet_user_count_private() {
		return get_user_count_private;
	}

	public void setGet_user_count_private(
			GetUserCountPrivatePar get_user_count_private) {
		this.get_user_count_private = get_user_count_private;
	}

}
