/*
 * Composite request parameter that nests three sub-parameter beans, GetUserPhotoListPar,
 * GetFavoriteElementsPar and GetCollectionsByUserPar, so one object carries the parameters for all
 * three.
 */
package com.fenbenex.bean.gen;

public class MultiUserInfoDetailPar extends BasePar {
	/**
	 * Field names mix snake_case and camelCase; a serializer that maps by field or accessor name
	 * emits them as written, so renaming one changes its key.
	 */
	private GetUserPhotoListPar get_user_photolist;

	private GetFavoriteElementsPar getFavoriteElements;

	private GetCollectionsByUserPar getCollectionsByUser;

	public GetUserPhotoListPar getGet_user_photolist() {
		return get_user_photolist;
	}

	public void setGet_user_photolist(GetUserPhotoListPar get_user_photolist) {
		this.get_user_photolist = get_user_photolist;
	}

	public GetFavoriteElementsPar getGetFavoriteElements() {
		return getFavoriteElements;
	}

	public void setGetFavoriteElements(GetFavoriteElementsPar getFavoriteElements) {
		this.getFavoriteElements = getFavoriteElements;
	}

	public GetCollectionsByUserPar getGetCollectionsByUser() {
		return getCollectionsByUser;
	}

	public void setGetCollectionsByUser(
			GetCollectionsByUserPar getCollectionsByUser) {
		this.getCollectionsByUser = getCollectionsByUser;
	}

}
