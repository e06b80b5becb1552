/*
 * Wraps Zalo social actions for an Android activity: inviting friends, sharing to the feed,
 * sending an image message and listing friends. Each action first obtains an access token through
 * ZaloLogin, which either reuses a saved OAuth code and validates it with the OAuth server or
 * starts M6_ZaloLoginActivity and waits on the static zalotaskcompleted callback; GetAccesToken
 * then exchanges the code for a token. Most actions then hand the token to UploadPhotoActivity
 * through intent extras and park the caller's listener in the static socialzalotaskcomplete. The
 * fields act, ZaloAppID and friendlistdata are shared between methods and overwritten by each
 * call, and the loading dialog is static across instances.
 */
package vn.com.quadeno.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_SocialZaloTaskCompleted;
import com.android.m6.guestlogin.listener.M6_ZaloTaskCompleted;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.utils.ConnectivityHelper;
import com.android.m6.guestlogin.utils.Debug;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Item;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZLSocialManagement {
	/**
	 * Name of the private SharedPreferences file that storeZaloLoginSocial writes and
	 * getZaloLoginSocial reads; it holds the keys oauthcode, userId and channel.
	 */
	private static final String ZALO_LOGIN_SOCIAL = ".5a616c6f4c6f67696e536f6369616c";
	/**
	 * Both callback fields are public and static, so they are reachable without an instance;
	 * zalotaskcompleted is replaced each time an interactive login starts, and
	 * socialzalotaskcomplete each time a public action registers its listener, so only the most
	 * recent request is reachable through them.
	 */
	public static M6_ZaloTaskCompleted zalotaskcompleted; // for function Zalo
															// login
	public static M6_SocialZaloTaskCompleted socialzalotaskcomplete;
	/**
	 * One dialog shared by every instance; the null-or-not-showing check before creating one keeps
	 * a second dialog from being stacked over one that is still visible.
	 */
	private static LoadingDialog loading = null;
	/**
	 * Package identifier of the Zalo app, in the form that appInstalledOrNot looks up.
	 */
	private static final String appPackageName = "com.zing.zalo";
	/**
	 * Filter values for the type argument of ZLFriendList; GetAllFriendList compares them
	 * case-insensitively, and any other value, ALL_FRIENDS included, keeps every friend.
	 */
	public static final String USER_IN_APP = "USER_IN_APP",
			NON_USER_APP = "NON_USER_APP", ALL_FRIENDS = "ALL_FRIENDS";
	/**
	 * ZaloLogin reads the saved game-login values and passes this field to GetAccesToken, so it
	 * must be set before ZaloLogin runs; each public action that logs in assigns it first.
	 */
	private Activity act;
	/**
	 * Parsed from Constants.ZALO_APP_ID by each public action and reassigned from the string
	 * argument by GetZLFriendList and UploadPhotoToZalo; it goes into query URLs and intent
	 * extras.
	 */
	private long ZaloAppID = 0;
	/**
	 * Accumulates friends across pages; ZLFriendList starts a new list before paging and
	 * GetZLFriendList replaces it on every page. The list object itself, not a copy, is what
	 * listeners receive.
	 */
	private ArrayList<Item> friendlistdata = new ArrayList<Item>();

	/**
	 * Logs in, then opens UploadPhotoActivity with an empty message and image path and ischeck
	 * "invite". The listener is called directly only when login fails; otherwise it is parked in
	 * socialzalotaskcomplete.
	 */
	public void ZaloInviteFriend(final Activity _act,
			final M6_SocialZaloTaskCompleted listener)
			throws UnsupportedEncodingException {

		act = _act;
		// A configured app id that is not numeric throws NumberFormatException here, before any
		// login starts.
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		ZaloLogin(_act, new onGetAccessTokenCompleted() {

			@Override
			public void onComplete(long uID, String accessToken) {
				Intent intent = new Intent(act, UploadPhotoActivity.class);
				// Concatenating with "" turns the long into a String, so UploadPhotoActivity
				// receives every id as a string extra.
				intent.putExtra("userID", "" + uID);
				intent.putExtra("accessToken", accessToken);
				intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
				intent.putExtra("mgs", "");
				intent.putExtra("imagepath", "");
				intent.putExtra("ischeck", "invite");
				act.startActivity(intent);

			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		});
		socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {

			@Override
			public void onComplete(JSONObject data) {
				listener.onComplete(data);
			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		};
	}

	/**
	 * Chooses the flow by imagepath: a directory opens UploadPhotoActivity as the short overload
	 * does; an existing file is checked, uploaded, and followed by fetching friends and opening
	 * ZaloInviteFriendActivity; a path that does not exist only shows an error.
	 */
	public void ZaloInviteFriend(
			final Activity _act,
			final String yourmessage,
			final String imagepath,
			final M6_SocialZaloTaskCompleted listener)
					throws UnsupportedEncodingException {
		// The dialog is shown through runOnUiThread because Android views must be touched on the
		// UI thread, and this method may be called from another thread.
		_act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loading == null || loading.isShowing() == false) {
					loading = new LoadingDialog(_act, false, false);
					loading.show();
				}
			}
		});

		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		// Checking Internet connection
		String networkconnection = ConnectivityHelper.CheckNetworkType(_act);
		// A null network type is treated as offline: the else branch dismisses the dialog, warns
		// and fails the request without trying to log in.
		if (networkconnection != null) {
			ZaloLogin(_act, new onGetAccessTokenCompleted() {

				@Override
				public void onComplete(final long uID, final String accessToken) {
					// yourmessage and imagepath are dereferenced in this callback (isEmpty, new
					// File), so both must be non-null.
					File file = new File(imagepath);
					// Check folder
					if (file.exists() && file.isDirectory()) {
						// call UploadPhotoActivity
						Intent intent = new Intent(act,
								UploadPhotoActivity.class);
						intent.putExtra("userID", "" + uID);
						intent.putExtra("accessToken", accessToken);
						intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
						intent.putExtra(
								"mgs",
								yourmessage
								.isEmpty() ? "" : yourmessage);
						intent.putExtra(
								"imagepath",
								imagepath
								.isEmpty() ? "" : imagepath);
						intent.putExtra("ischeck", "invite");
						act.startActivity(intent);

					} else if (file.exists()) {
						// check image size
						Bitmap bitmap = decodeFile(new File(imagepath));
						// A file that is no image fails the request as a failed login does.
						if (bitmap == null) {
							onFailure();
							return;
						}
						// The bitmap is re-encoded as JPEG at quality 100 and measured in whole
						// KiB by integer division: 1,048,575 bytes gives 1023 and passes, while
						// 1,048,576 bytes gives 1024 and is rejected.
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte[] imageInByte = stream.toByteArray();
						int sizeofphoto = imageInByte.length / 1024;
						System.out.println("Image size: " + sizeofphoto);
						if (sizeofphoto >= 1024) {
							// On this branch the listener is not called; the user only sees the
							// warning.
							Debug.showWarningMgs(
									_act,
									"Size of photo must be less than 1MB. Please choose another photo!");
						} else {
							try {
								// UploadPhotoToZalo compresses the bitmap again itself and shows
								// the loading dialog again for the duration of the upload.
								UploadPhotoToZalo(String.valueOf(ZaloAppID),
										accessToken, bitmap, act,
										new onUploadPhotoCompleted() {

									@Override
									public void onFailure() {
										listener.onFailure();
									}

									@Override
									public void onComplete(
											JSONObject jsondata,
											String accesstoken) {

										try {
											// The upload reply's error field is read as a string
											// and parsed; 0 means success, and result then holds
											// the photo ID passed to ZaloInviteFriendActivity.
											int errorcode = Integer
													.parseInt(jsondata
															.getString("error"));
											if (errorcode == 0) {
												String photoID = jsondata
														.getString("result");
												// function call GetZLFriendList
												GetZLFriendList(
														String.valueOf(ZaloAppID),
														act,
														"0",
														"10",
														accessToken,
														new onGetFriendListCompleted() {
															@Override
															public void onComplete(
																	final ArrayList<Item> list,
																	final int count,
																	final boolean isLastestItem) {
																// The dialog is closed on the UI thread before the
																// next activity starts, since this callback may run
																// elsewhere.
																_act.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (loading != null
																		&& loading
																		.isShowing()) {
																			loading.dismiss();
																		}
																	}
																});

																Intent intent = new Intent(
																		_act,
																		ZaloInviteFriendActivity.class);
																// putParcelableArrayListExtra requires Item to be
																// Parcelable; the friend list travels inside the
																// intent.
																intent.putParcelableArrayListExtra(
																		"friendlist",
																		list);
																intent.putExtra(
																		"photoID",
																		photoID);
																intent.putExtra(
																		"mgs",
																		yourmessage);
																intent.putExtra(
																		"ZaloAppID",
																		String.valueOf(ZaloAppID));
																intent.putExtra(
																		"userID",
																		String.valueOf(uID));
																intent.putExtra(
																		"accessToken",
																		accessToken);
																// count is the raw page length, not the kept list
																// size: 10 entries of which 3 are not using the app
																// give a list of 3, count "10" and islatestitem
																// "false", because 10 is not below the requested 10.
																intent.putExtra(
																		"count",
																		String.valueOf(count));
																intent.putExtra(
																		"islatestitem",
																		String.valueOf(isLastestItem));
																act.startActivity(intent);

															}

															@Override
															public void onFailure() {
																listener.onFailure();
																if (loading != null
																		&& loading
																		.isShowing()) {
																	loading.dismiss();
																}

															}
														});

											} else {
												// A nonzero error code shows the whole JSON reply to
												// the user before failing the request.
												Debug.showErrorMgs(
														act,
														"Error: "
																+ jsondata
																.toString());
												listener.onFailure();
												if (loading != null
														&& loading.isShowing()) {
													loading.dismiss();
												}

											}
										} catch (JSONException e) {
											e.printStackTrace();
											listener.onFailure();
											if (loading != null
													&& loading.isShowing()) {
												loading.dismiss();
											}

										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// The path neither names a directory nor a file, so the dialog is closed
						// and an error is shown; the listener is not called here.
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						Debug.showErrorMgs(_act, "Image path: " + imagepath
								+ " not found!");
					}
				}

				@Override
				public void onFailure() {
					listener.onFailure();
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}

				}
			});
			// Unlike the other actions, this registered listener also closes the loading dialog on
			// failure.
			socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {

				@Override
				public void onComplete(JSONObject data) {
					listener.onComplete(data);
				}

				@Override
				public void onFailure() {
					listener.onFailure();
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}

				}
			};
		} else {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			Debug.showWarningMgs(_act, "Network Error");
			listener.onFailure();
		}

		// Runs on the calling thread as soon as ZaloLogin has returned, closing the dialog opened
		// at the start; the upload step reopens its own through UploadPhotoToZalo.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/**
	 * Logs in and opens UploadPhotoActivity with an empty message and image path and ischeck
	 * "sharefeed"; the listener is parked in socialzalotaskcomplete for the result.
	 */
	public void ZaloShareFeed(final Activity _act,
			final M6_SocialZaloTaskCompleted listener) {

		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		ZaloLogin(_act, new onGetAccessTokenCompleted() {

			@Override
			public void onComplete(long uID, String accessToken) {
				System.out.println("Zalo login callback");
				Intent intent = new Intent(act, UploadPhotoActivity.class);
				intent.putExtra("userID", "" + uID);
				intent.putExtra("accessToken", accessToken);
				intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
				intent.putExtra("mgs", "");
				intent.putExtra("imagepath", "");
				intent.putExtra("ischeck", "sharefeed");

				act.startActivity(intent);
			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		});

		socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {

			@Override
			public void onComplete(JSONObject data) {
				listener.onComplete(data);
			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		};

	}

	/**
	 * Starts a fresh friendlistdata, logs in, then lets GetAllFriendList walk every page from Pos
	 * in steps of count, filtered by type; the listener receives the accumulated list without the
	 * page count or last-page flag.
	 */
	public void ZLFriendList(final Activity _act, final String Pos,
			final String count, final String type,
			final onZLFriendList listener) {
		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		friendlistdata = new ArrayList<Item>();
		ZaloLogin(_act, new onGetAccessTokenCompleted() {

			@Override
			public void onComplete(long uID, String accessToken) {
				// call function GetAllFriendList
				GetAllFriendList(_act, Pos, count, accessToken, type,
						new onGetFriendListCompleted() {

					@Override
					public void onFailure() {
						listener.onFailure();
					}

					@Override
					public void onComplete(ArrayList<Item> list,
							int count, boolean isLastestItem) {
						listener.onComplete(list);
					}
				});
			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		});

	}

	/**
	 * Fetches one page and appends its filtered friends to friendlistdata, then calls itself for
	 * the next page until a page is shorter than count. With count "50" and 120 friends, pages at
	 * 0, 50 and 100 return 50, 50 and 20 entries, and the third ends the walk. With exactly 100
	 * friends, a fourth request at 100 returns 0 and ends it.
	 */
	private void GetAllFriendList(final Activity _activity, final String pos,
			final String count, final String _accessToken, final String type,
			final onGetFriendListCompleted listener) {
		// A count that is not numeric throws NumberFormatException before any request is made.
		final int countMax = Integer.parseInt(count);

		// The token and position are placed in the query string as given, with no URL encoding.
		final String url = "https://openapi.zaloapp.com/query?act=lstfri&appid="
				+ ZaloAppID + "&accessTok=" + _accessToken + "&pos=" + pos
				+ "&count=" + count + "&version=2";
		M6_HTTPModel.doGet(url, new M6_HTTPListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					// new String(bytes) decodes with the platform default charset.
					JSONObject object = new JSONObject(new String(bytes));
					JSONArray res = object.getJSONArray("result");

					// get friendlist
					for (int j = 0; j < res.length(); j++) {
						// The results are appended to the instance field friendlistdata, which
						// ZLFriendList starts afresh. Every page of one walk ends up in the list
						// handed to the listener.
						JSONObject user = res.getJSONObject(j);
						String _avatar = user.getString("avatar");
						String _displayName = user.getString("displayName");
						// usingApp is compared to "true" and "false" with equals, so its case must
						// match exactly, unlike the type filter.
						String _usingApp = user.getString("usingApp");
						String _userId = user.getString("userId");
						// filter zalo user were using the app or not
						if (type.equalsIgnoreCase(USER_IN_APP)) {
							if (_usingApp.equals("true")) {
								friendlistdata.add(new Item(_displayName,
										_avatar, _userId, _usingApp, false));
							}
						} else if (type.equalsIgnoreCase(NON_USER_APP)) {
							if (_usingApp.equals("false")) {
								friendlistdata.add(new Item(_displayName,
										_avatar, _userId, _usingApp, false));
							}
						} else {
							friendlistdata.add(new Item(_displayName, _avatar,
									_userId, _usingApp, false));
						}

					}

					// callback once, when friendlist's size < countMax. The count passed on is the
					// size of the raw page, not the number of items kept after filtering.
					if (res.length() < countMax) {
						// The last page closes the walk with the whole accumulated list.
						listener.onComplete(friendlistdata, res.length(), true);
					} else {
						// The next position is the current one plus the requested count: pos "100"
						// with count "50" gives "150".
						int iPos = Integer.parseInt(pos);
						iPos += countMax;

						// call recursive here
						GetAllFriendList(_activity, String.valueOf(iPos),
								count, _accessToken, type, listener);
					}

				} catch (JSONException e) {
					// A reply without a result array, or an entry missing any of the four fields,
					// fails the whole walk, including the pages already collected.
					Log.d("DMX", "Exception in zaloGetFriendList="
							+ e.getMessage());
					listener.onFailure();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// A network failure on any page shows a toast and fails the whole walk.
				Toast.makeText(_activity,
						"Error Network. Please try it again!",
						Toast.LENGTH_LONG).show();
				listener.onFailure();
			}
		});
	}

	/**
	 * Like the short ZaloShareFeed, but the message and image path go into the intent unchanged,
	 * with no empty check.
	 */
	public void ZaloShareFeed(final Activity _act, final String yourmessage,
			final String imagepath, final M6_SocialZaloTaskCompleted listener) {
		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		ZaloLogin(_act, new onGetAccessTokenCompleted() {

			@Override
			public void onComplete(final long uID, final String accessToken) {
				System.out.println("Zalo login callback");
				Intent intent = new Intent(act, UploadPhotoActivity.class);
				intent.putExtra("userID", "" + uID);
				intent.putExtra("accessToken", accessToken);
				intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
				intent.putExtra("mgs", yourmessage);
				intent.putExtra("imagepath", imagepath);
				intent.putExtra("ischeck", "sharefeed");

				act.startActivity(intent);
			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		});

		socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {

			@Override
			public void onComplete(JSONObject data) {
				listener.onComplete(data);
			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		};

	}

	/**
	 * Same as the short ZaloShareFeed, except that ischeck is "sendimagemgs".
	 */
	public void ZaloSendImageMgs(final Activity _act,
			final M6_SocialZaloTaskCompleted listener) {

		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));

		ZaloLogin(_act, new onGetAccessTokenCompleted() {

			@Override
			public void onComplete(long uID, String accessToken) {
				Intent intent = new Intent(act, UploadPhotoActivity.class);
				intent.putExtra("userID", "" + uID);
				intent.putExtra("accessToken", accessToken);
				intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
				intent.putExtra("mgs", "");
				intent.putExtra("imagepath", "");
				intent.putExtra("ischeck", "sendimagemgs");
				act.startActivity(intent);

			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		});

		socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {

			@Override
			public void onComplete(JSONObject data) {
				listener.onComplete(data);
			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		};

	}

	/**
	 * Passes the message and image path on with ischeck "sendimagemgs"; isEmpty() requires both to
	 * be non-null.
	 */
	public void ZaloSendImageMgs(final Activity _act, final String yourmessage,
			final String imagepath, final M6_SocialZaloTaskCompleted listener) {
		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		ZaloLogin(_act, new onGetAccessTokenCompleted() {

			@Override
			public void onComplete(final long uID, final String accessToken) {
				Intent intent = new Intent(act, UploadPhotoActivity.class);
				intent.putExtra("userID", "" + uID);
				intent.putExtra("accessToken", accessToken);
				intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
				intent.putExtra("mgs", yourmessage.isEmpty() ? "" : yourmessage);
				intent.putExtra("imagepath",
						imagepath.isEmpty() ? "" : imagepath);
				intent.putExtra("ischeck", "sendimagemgs");
				act.startActivity(intent);

			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		});
		socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {

			@Override
			public void onComplete(JSONObject data) {
				listener.onComplete(data);
			}

			@Override
			public void onFailure() {
				listener.onFailure();

			}
		};
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed, which maps to
	 * false; any successful lookup maps to true.
	 */
	private boolean appInstalledOrNot(Activity act, String uri) {
		PackageManager packageManager = act.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Picks one of three paths. If the saved game login has channel "ZL", its token and user ID
	 * are copied into this class's preferences and validated. Otherwise, if this class's
	 * preferences hold a channel, the stored OAuth code is validated. If neither holds,
	 * M6_ZaloLoginActivity is started and its result arrives through zalotaskcompleted.
	 */
	public void ZaloLogin(final Activity atv,
			final onGetAccessTokenCompleted listener) {
		String channel = "";
		String OAuthCode = "";
		String channelZLFromLoginGame = ""; // ZL channel from login game
		// getLastestSupport is called a second time for the value, and a null result becomes an
		// empty string, so equalsIgnoreCase never sees null.
		channelZLFromLoginGame = FileUtils.getLastestSupport(act, "channel") == null?"":FileUtils.getLastestSupport(act, "channel");
		if (channelZLFromLoginGame.equalsIgnoreCase("ZL")){
			// if user logged in Zalo by game
			channel = FileUtils.getLastestSupport(act, "channel") == null?"":FileUtils.getLastestSupport(act, "channel"); // session is stored from login game
			OAuthCode = FileUtils.getLastestSupport(act, "token") == null?"":FileUtils.getLastestSupport(act, "token");
			String UserID = FileUtils.getLastestSupport(act, "userId") == null?"":FileUtils.getLastestSupport(act, "userId");
			// save Zalo value from login game
			storeZaloLoginSocial(atv, OAuthCode, UserID);

		} else {
			// A stored value that is missing, or is the text "null" in any case, becomes an empty
			// string.
			channel = getZaloLoginSocial(atv, "channel") != null
					&& !getZaloLoginSocial(atv, "channel").equalsIgnoreCase("null") ? getZaloLoginSocial(atv, "channel") : "";
					OAuthCode = getZaloLoginSocial(atv, "oauthcode") != null
							&& !getZaloLoginSocial(atv, "oauthcode").equalsIgnoreCase("null") ? getZaloLoginSocial(atv, "oauthcode")
									: "";
		}
		// storeZaloLoginSocial always writes channel "ZL", so after one successful login through
		// this class later calls take the validation path instead of opening the login screen.
		if (!channelZLFromLoginGame.equalsIgnoreCase("ZL") && channel.equalsIgnoreCase("")) {
			// call M6_ZaloLoginActivity
			Intent mIntent = new Intent(atv, M6_ZaloLoginActivity.class);
			// The issocial extra marks the login screen as started for social use.
			mIntent.putExtra("issocial", true); // issocial: using for Zalo Social
			atv.startActivity(mIntent);

			// Assigned after startActivity; it replaces any callback still pending from an earlier
			// login.
			zalotaskcompleted = new M6_ZaloTaskCompleted() {

				@Override
				public void onComplete(long uID, String OAuthCode) {
					try {
						System.out.println("Login Zalo successfully!");
						// save OAuthCode into preferences
						storeZaloLoginSocial(atv, OAuthCode, String.valueOf(uID));
						// Get access token
						GetAccesToken(act, uID, OAuthCode, listener);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
					listener.onFailure();
				}
			};

		} else {
			System.out.println("Chanel value is not null");
			// authentication by Zalo
			AuthenticateByZalo(atv, channel, OAuthCode, listener);
		}

	}

	/**
	 * Posts the app id and OAuth code to the validation endpoint. The code is accepted only when
	 * error is "0" and the uid in the reply equals the userId stored in this class's preferences.
	 * A mismatch or an unreadable reply falls back to the interactive login, and a network failure
	 * fails the request.
	 */
	private void AuthenticateByZalo(final Activity act, String channel,
			final String _OAuthCode, final onGetAccessTokenCompleted listener) {
		String zaloappid = Constants.ZALO_APP_ID(act); // pass ZALO_APP_ID from
		// client
		RequestParams params = new RequestParams();
		params.put("app_id", "" + zaloappid);
		params.put("code", _OAuthCode);

		M6_HTTPModel.doPost("https://oauth.zaloapp.com/v2/mobile/validate_oauth_code", 
				params, new M6_HTTPListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					JSONObject validation = new JSONObject(new String(response));

					// data.uid is read before error, so a reply without a data object throws
					// JSONException and takes the interactive fallback in the catch block.
					String uID = validation.getJSONObject("data").getString(
							"uid");
					System.out.println("Result: " + validation);
					String errorcode = validation.getString("error");
					// In the game-login path this value was written just before by
					// storeZaloLoginSocial in ZaloLogin.
					String UserID = getZaloLoginSocial(act, "userId");
					if (errorcode.equalsIgnoreCase("0")
							&& UserID.equalsIgnoreCase(uID)) {
						try {
							// Get Access Token
							GetAccesToken(act, Long.parseLong(uID),
									_OAuthCode, listener);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// Unlike ZaloLogin, this start passes no issocial extra.
						Intent mIntent = new Intent(act, M6_ZaloLoginActivity.class);
						act.startActivity(mIntent);

						zalotaskcompleted = new M6_ZaloTaskCompleted() {

							@Override
							public void onComplete(long uID, String OAuthCode) {
								try {
									// save
									// OAuthCode
									// into
									// preferences
									storeZaloLoginSocial(act, OAuthCode,
											String.valueOf(uID));
									// Get
									// access
									// token
									GetAccesToken(act, uID, OAuthCode, listener);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onCancel() {
								listener.onFailure();
							}
						};
					}
				} catch (JSONException e) {
					System.out.println("Error: " + e.getMessage());
					// A reply that cannot be parsed is handled the same way as a rejected code:
					// the user logs in again and the new code is saved before the token request.
					Intent mIntent = new Intent(act, M6_ZaloLoginActivity.class);
					act.startActivity(mIntent);

					zalotaskcompleted = new M6_ZaloTaskCompleted() {

						@Override
						public void onComplete(long uID, String OAuthCode) {
							try {
								// save OAuthCode into preferences
								storeZaloLoginSocial(act, OAuthCode,
										String.valueOf(uID));
								// Get access token
								GetAccesToken(act, uID, OAuthCode, listener);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onCancel() {
							listener.onFailure();
						}
					};
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				Toast.makeText(act, "Error Network. Please try it again!",
						Toast.LENGTH_LONG).show();
				listener.onFailure();
			}
		});
	}

	/**
	 * Exchanges the OAuth code for an access token with a GET that carries the app id, app secret
	 * and code in the query. The user ID is not taken from the reply but passed through from the
	 * argument to the listener.
	 */
	public void GetAccesToken(final Activity activity, final long _uID,
			final String _OAuthCode, final onGetAccessTokenCompleted listener)
					throws UnsupportedEncodingException {
		String url = "https://oauth.zaloapp.com/v2/access_token?app_id=" + Constants.ZALO_APP_ID(activity)
				+ "&app_secret=" + Constants.APP_SECRET(activity)
				+ "&code=" + _OAuthCode;
		M6_HTTPModel.doGet(url, new M6_HTTPListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				JSONObject jsondata = null;
				try {
					jsondata = new JSONObject(new String(response));
					String accessToken = jsondata.getString("access_token");

					listener.onComplete(_uID, accessToken);
				} catch (JSONException e) {
					// A reply without access_token, such as an error object, is printed and fails
					// the request.
					System.out.println("Error in get access token: " + jsondata);
					listener.onFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				Toast.makeText(activity,
						"Error Network. Please try it again!",
						Toast.LENGTH_LONG).show();
				listener.onFailure();
			}
		});
	}

	/**
	 * Fetches a single page and keeps only friends whose usingApp is "false", in a new list each
	 * call. It reports the raw page length and whether the page was shorter than count, which
	 * marks it as the last; it does not page further itself.
	 */
	public void GetZLFriendList(final String zaloappid,
			final Activity _activity, final String pos, final String count,
			final String _accessToken,
			final onGetFriendListCompleted listener) {
		final int countMax = Integer.parseInt(count);
		// Overwrites the shared ZaloAppID with the argument, so later URLs built by this instance
		// use it.
		ZaloAppID = Long.valueOf(zaloappid);
		final String url = "https://openapi.zaloapp.com/query?act=lstfri&appid="
				+ ZaloAppID + "&accessTok=" + _accessToken + "&pos=" + pos
				+ "&count=" + count + "&version=2";
		M6_HTTPModel.doGet(url, new M6_HTTPListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] bytes) {
				try {
					JSONObject object = new JSONObject(new String(bytes));
					JSONArray res = object.getJSONArray("result");
					friendlistdata = new ArrayList<Item>();
					for (int j = 0; j < res.length(); j++) {
						JSONObject user = res.getJSONObject(j);
						String _avatar = user.getString("avatar");
						String _displayName = user.getString("displayName");
						String _usingApp = user.getString("usingApp");
						String _userId = user.getString("userId");
						//get friendlist that not using this app
						if (_usingApp.equals("false")) {
							friendlistdata.add(new Item(_displayName, _avatar,
									_userId, _usingApp, false));
						}

					}

					//check if res.length < countMax
					if (res.length() < countMax) {
						int iPos = Integer.parseInt(pos);
						iPos += res.length();
						//call callback
						listener.onComplete(friendlistdata, res.length(), true);
					} else {
						listener.onComplete(friendlistdata, res.length(), false);
					}

				} catch (JSONException e) {
					listener.onFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] bytes, Throwable throwable) {

				listener.onFailure();
			}
		});
	}

	/**
	 * Shows the dialog, compresses the bitmap as JPEG at quality 100 and posts it as a multipart
	 * upload with the app id, token and this app's package name. The parsed reply and the token go
	 * to the listener, and the caller checks the reply's error code.
	 */
	public void UploadPhotoToZalo(final String zaloappid,
			final String accesstoken, final Bitmap bitmap, final Activity act,
			final onUploadPhotoCompleted listener) throws Exception {
		try {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loading == null || loading.isShowing() == false) {
						loading = new LoadingDialog(act, false, false);
						loading.show();
					}
				}
			});

			ZaloAppID = Long.valueOf(zaloappid);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] bitmapdata = stream.toByteArray();

			// check file size
			int sizeofphoto = bitmapdata.length / 1024;
			System.out.println("Image size in UploadPhotoToZalo: "
					+ sizeofphoto);

			String packageName = act.getApplicationContext().getPackageName();
			RequestParams params = new RequestParams();
			params.put("act", "image");
			params.put("appid", ZaloAppID);
			params.put("accessTok", accesstoken);
			params.put("upload", new ByteArrayInputStream(bitmapdata),
					"invite.png");
			params.put("package", packageName);

			M6_HTTPModel.doPost("https://openapi.zaloapp.com/upload", params,
					new M6_HTTPListener() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					try {
						JSONObject uploadReply = new JSONObject(new String(
								response));
						System.out.println("Result: " + uploadReply);
						listener.onComplete(uploadReply, accesstoken);
					} catch (JSONException e) {
						// A reply that is not JSON only closes the dialog.
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					// The dialog is closed through runOnUiThread, because this HTTP callback may
					// run off the UI thread.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loading != null && loading.isShowing()) {
								loading.dismiss();
							}
						}
					});
					Toast.makeText(act,
							"Error Network. Please try it again!",
							Toast.LENGTH_LONG).show();
					listener.onFailure();
				}
			});
		} catch (Exception e) {
			Log.e(e.getClass().getName(), e.getMessage());
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
		}

	}

	/**
	 * Writes the OAuth code and user ID with channel fixed to "ZL"; commit() writes synchronously.
	 * It returns false only when an exception is thrown, and the callers here ignore the result.
	 */
	private boolean storeZaloLoginSocial(Context ctx, String oauthcode,
			String userId) {
		try {
			SharedPreferences settings = ctx.getSharedPreferences(
					ZALO_LOGIN_SOCIAL, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("oauthcode", oauthcode);
			editor.putString("userId", userId);
			editor.putString("channel", "ZL");
			// Commit the edits!
			editor.commit();
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Static so it can be read without an instance; returns null when the key is absent or reading
	 * throws.
	 */
	public static String getZaloLoginSocial(Context ctx, String key) {
		try {
			SharedPreferences settings = ctx.getSharedPreferences(
					ZALO_LOGIN_SOCIAL, Context.MODE_PRIVATE);
			String value = settings.getString(key, null);
			return value;
		} catch (Exception e) {
			return null;
		}

	}

	// METHOD WHICH RESIZE THE BITMAP TO PREVENT THE OutOfMemory EXCEPTION
	private Bitmap decodeFile(File f) {
		// Decodes in two passes: the first reads only the dimensions, the second decodes at a
		// power-of-two sample size. IOException gives null, and so does a file that is not an
		// image, since its bounds stay negative, the scale stays 1 and the pixel decode returns
		// null.
		try (FileInputStream bounds = new FileInputStream(f)) {
			// decode image size
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			// This pass only reads the image bounds into boundsOptions and decodes no pixels. The
			// real decode below opens a second stream on the same file.
			boundsOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bounds, null, boundsOptions);

			// Find the correct scale value. It should be a power of 2
			final int REQUIRED_SIZE = 450;
			// The loop halves both sides while both halves stay at least 450: 2000x1500 becomes
			// scale 2, because the next halving would give 375; 800x600 stays at scale 1, so no
			// side is reduced below 450.
			int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = scale;
			try (FileInputStream pixels = new FileInputStream(f)) {
				return BitmapFactory.decodeStream(pixels, null, decodeOptions);
			}
		} catch (IOException e) {
		}
		return null;
	}

	// ===========================================================
	// Interfaces
	// ===========================================================
	public interface onGetAccessTokenCompleted {

		/**
		 * Receives the user ID and access token from GetAccesToken.
		 */
		public void onComplete(long uID, String accessToken);

		public void onFailure();

	}

	/**
	 * count is the raw page length, and isLastestItem is true when that page was shorter than the
	 * requested count.
	 */
	public interface onGetFriendListCompleted {

		public void onComplete(ArrayList<Item> list, int count,
				boolean isLastestItem);

		public void onFailure();
	}

	/**
	 * Receives the upload reply as parsed JSON together with the token used for it.
	 */
	public interface onUploadPhotoCompleted {

		public void onComplete(JSONObject jsondata, String accesstoken);

		public void onFailure();

	}

	/**
	 * Receives the filtered friend list accumulated over all pages of one walk.
	 */
	public interface onZLFriendList {
		public void onComplete(ArrayList<Item> data);

		public void onFailure();
	}

}
