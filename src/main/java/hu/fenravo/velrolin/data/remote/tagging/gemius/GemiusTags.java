/*
 * Gemius identifiers, one per screen, named to match the TAG_ fields in GoogleAnalytics so each
 * screen can be tagged in both services. They are opaque values that must be copied exactly as
 * issued and are not derived from anything in the code.
 */
package hu.fenravo.velrolin.data.remote.tagging.gemius;

public class GemiusTags {

	//gemius tags
	public static final String TAG_BARCODE_CAMERA = "zUzlbabx5eZ6xe2KZFw53OVDLV.pQtrQgZ9tQjXu9bX.b7";
	/**
	 * Passing a null or empty tag to TagManager.tagPageVisit makes it skip starting the Gemius
	 * service for that visit.
	 */
	public static final String TAG_BARCODE_HANDS = "za1FLadx9Wd6.9N9rLe9xJeCj33siwMY7Ew1Y9T33xL._7";
	public static final String TAG_CATEGORIES = "d11Fz08g9R3ueR1THz.x4eVD78bpQsNoS11l8Ltmn5H.P7";
	public static final String TAG_CATEGORY_FILTER = "d1zlb08g5RzuGe2K18_xfMWmLTAZj9rAq6nDskO4iub.k7";
	public static final String TAG_CATEGORY_PRODUCTS = "zazrC6dxQMt69cxSZExId5eCzSXsixuQxm89l00DNSv.P7";
	public static final String TAG_FEEDBACK = "zazrCadxQJQav8xSxO7IaJci7zDsy8NE7ExFqNTH3wT.T7";
	public static final String TAG_HOME = "zU1Fzabx9ecajx1TjMtxYeWjLZnpAtucS2bDphLuMsj.Y7";
	public static final String TAG_IMPRINT = "dv1FLU_g9WcomdN9dnG9xMTYzXAZ1htcgRg9qZaatXf.q7";
	public static final String TAG_LAST_20 = "zazlDadx5Wa0taNHg6N9QJcizX.syxtcxk89qcz43XD.I7";
	public static final String TAG_LIMITATIONS = "za1LaadxUJUaHvvpjIMA9OWjLbnpAtusS51N_hNVNdn.57";
	public static final String TAG_OFFER = "zUzrC6bxQMu0ewakuvP1qeVD7xDpQsM0S1z.fZMy3_X.H7";
	public static final String TAG_PRODUCTS_DETAIL = "za1La6dxUMy0azY6u3S99JeC76bsi8NY7IH.iX0oBzf.q7";
	public static final String TAG_PRODUCTS_IMAGES = "d1zlb08g5R2IX_2KTfI5ZMWmjwgZjwMEgdU1RW5tXxr.Z7";
	public static final String TAG_SEARCH = "zU1Fz6bx9R4a2X0fxAqJF_Wjj53pAgMogb8V.Y5sR6D.g7";
	public static final String TAG_SETTINGS = "zUzlDabx5WZ6D6NHLDx1YOVDj33pQgMYSyc1YzryBzf.57";

}
