/*
 * Implements the SDK's family (home group) operations by combining server requests with a local
 * database that caches families, devices, users and family-user links. Operations that need
 * several requests in a row run them as blocking SyncClient calls inside an AsyncTask. Their
 * handler callbacks write into the task's fields, and onPostExecute turns the last recorded
 * MSmartError, or null, into one listener call. Single-request operations use AsyncClient
 * callbacks directly, and many of them fall back to the local database when the request fails. The
 * current user id and the current family id are read from shared preferences. Changing or removing
 * the current family releases the transport manager.
 */
package com.branoro.msmartsdk.middleware.family;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.FamilyUser;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataFamilyUser;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.FamilyRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.AddHomeResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.HomeGroup;
import com.branoro.msmartsdk.common.net.http.models.HomeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.HomeMemberGetResult;
import com.branoro.msmartsdk.common.net.http.models.HomeNameSearch;
import com.branoro.msmartsdk.common.net.http.models.HomeNumberSearch;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.RegularManager;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.family.MSmartFamilyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内部类 这里是Family管理类的具体实现.
 */
public class MSmartFamilyManagerImpl implements IRelease, MSmartFamilyManager{
    private final int defaultErrorCode = 3201;
    /**
     * Set to true once the constructor has fetched the context and built the request helpers, and
     * cleared by release. Because it is an instance field, it starts false on every new object, so
     * the constructor body runs for each instance.
     */
    private boolean initialized = false;

    /**
     * Application context taken from the SDK singleton. getCurrentUserId uses it to read the user
     * id, and switchCurrentFamily uses it to store the current family id in shared preferences.
     */
    Context appContext;

    /**
     * Builds the request bodies for the home-group commands: join, invite, quit, delete, modify,
     * search and member list. It is created once in the constructor and shared by every operation.
     */
    FamilyRequest familyRequest;

    /**
     * Builds the appliance-list request by home id, which the join, invite-response, switch and
     * device-list paths use to refresh the local device table.
     */
    DeviceRequest deviceRequest;

	/**
	 * Builds the lookup-by-account request that joinFamilyResponse needs to turn a member account
	 * into a numeric user id.
	 */
	private UserRequest userRequest;

    /**
     * Kept so that operations can reach the transport manager, which is released or re-initialized
     * when the selected family is removed or switched.
     */
    MSmartSDK sdk;

    /**
     * Reads the SDK singleton and throws NullPointerException when it has no application context.
     * The SDK must therefore be initialized before this manager is built, because every later call
     * needs the context and the three request builders created here.
     */
    public MSmartFamilyManagerImpl() {
        if (!initialized) {
            sdk = MSmartSDK.getInstance();
            appContext = MSmartSDK.getInstance().getAppContext();
            if (appContext == null) {
                throw new NullPointerException("MSmartSDK is not initialized!");
            }

            familyRequest = new FamilyRequest();
            deviceRequest = new DeviceRequest();
            userRequest =  new UserRequest();

            initialized = true;
            LogUtils.i("MSmartFamilyManagerImpl", "MSmartFamilyManagerImpl initialize success");
        }

    }

    /**
     * Sends a join request for the given family. If the server answers with error 3301, it then
     * pulls that family, its appliances and its members into the local database. The listener
     * hears onComplete or onError from the main thread.
     */
    @Override
    public void joinFamily(final String familyId, final MSmartListener listener) {
        // An empty or null id is rejected before any task starts, so the listener is called
        // synchronously on the caller's thread with code 7000.
        if (TextUtils.isEmpty(familyId)) {
            listener.onError(7000, Code.getCodeMessage(7000));
            LogUtils.e("MSmartFamilyManagerImpl", "join family failed : params is invalid");
            return;
        }
        // Raw AsyncTask: doInBackground returns an MSmartError or null, and onPostExecute casts it
        // back. The blocking posts inside must run here and not on the main thread.
        new AsyncTask() {
            // Written by the handler callbacks. Each failing step overwrites it, so the reported
            // error is the last step that failed, and earlier failures are only logged.
            MSmartError error = null;
            // Set only when the join request fails with code 3301. It is the sole trigger for the
            // three local sync steps below.
            boolean needSearch = false;
            @Override
            protected Object doInBackground(Object[] objects) {
                return doJoin();
            }

            private MSmartError doJoin() {
                try {
					// Blocking post; its handler runs before the next line. The Void result body
					// is ignored, so a plain success leaves needSearch false: nothing is synced
					// and the task completes with no error.
					SyncClient.post(Urls.command_homegroup_member_join_send, familyRequest.familyMemberJoinSend(familyId),
							new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                            }.getType()) {

								@Override
								public void onSuccess(String arg0,
										BaseResult<Void> arg1) {
								}

								@Override
								public void onFailure(MSmartError arg0) {
									// The code is compared as text. For example, 3301 + "" gives
									// "3301", which matches and switches on the sync instead of
									// being reported. Any other code, such as 3302, becomes the
									// task's result and the sync is skipped.
									if("3301".equals(arg0.getErrorCode()+"")){
										needSearch = true;
									}
									else {
										error = arg0;
									}
								}
                            }
                    );
					// The steps run in a fixed order: family record first, then appliances keyed
					// by the family id, then members and their links. Each step runs even if the
					// previous one failed, because failures only overwrite error.
					if(needSearch){
						SyncClient.post(Urls.command_homegroup_id_search, familyRequest.searchFamilyByFamilyId(familyId),
								new BaseJsonHttpResponseHandler<HomeGroup<HomeNumberSearch>>(new TypeToken<BaseResult<HomeGroup<HomeNumberSearch>>>() {
								}.getType()) {

									@Override
									public void onSuccess(
											String arg0,
											BaseResult<HomeGroup<HomeNumberSearch>> arg1) {
										DataFamily dataFamily = arg1.getResult().getHomegroup().getDataFamily();
										// The family is stored for the current user with role
										// 1002, the non-creator role (createFamily stores 1001),
										// and is not marked as default.
										DBManager.getInstance().getFamilyDB().insertFamily(getCurrentUserId(), 1002, dataFamily.getFamilyEntity(),false);
									}

									@Override
									public void onFailure(MSmartError arg0) {
										LogUtils.e("MSmartFamilyManagerImpl", "search family by family id failed : code = " + arg0.getErrorCode() + " | msg = " + arg0.getErrorMsg());
										error = arg0;
									}
								}, error);
						SyncClient.post(Urls.command_appliance_list_get, deviceRequest.getApplianceListByHomeId(familyId),
								new BaseJsonHttpResponseHandler<ApplianceListGetResult> (new TypeToken<BaseResult<ApplianceListGetResult>>() {
								}.getType()) {

									@Override
									public void onSuccess(
											String arg0,
											BaseResult<ApplianceListGetResult> arg1) {
										List<DataDevice>  list = arg1.getResult().getList();
										for (DataDevice dataDevice : list) {
											// familyId is parsed with Long.parseLong, so it must
											// be a decimal number. A non-numeric id passes the
											// empty check but throws NumberFormatException here,
											// and the catch below handles only MSmartError.
											DBManager.getInstance().getDeviceDB().insertDevice(Long.parseLong(familyId), dataDevice.getDeviceEntity(),dataDevice.isActivated());
										}

									}

									@Override
									public void onFailure(MSmartError arg0) {
										LogUtils.e("MSmartFamilyManagerImpl", "join family failed : getApplianceListByHomeId failed, errorCode =  "+arg0.getErrorCode()+", errorMsg =" +arg0.getErrorMsg());
										error = arg0;
									}
								}, error);
						SyncClient.post(Urls.command_get_homegroup_member, familyRequest.getFamilyMemberList(familyId),
								new BaseJsonHttpResponseHandler<HomeMemberGetResult>(new TypeToken<BaseResult<HomeMemberGetResult>>() {
								}.getType()) {

									@Override
									public void onSuccess(
											String arg0,
											BaseResult<HomeMemberGetResult> arg1) {
										// For each member, the user row is written first and then
										// the family-user link carrying the server role. Every
										// link is marked non-default, including the current
										// user's.
										List<HomeMemberGetResult.Container>  list = arg1.getResult().getList();
										for (HomeMemberGetResult.Container container : list) {
											DBManager.getInstance().getUserDB().insertUser(container.getUser());
											FamilyUser familyUser = new FamilyUser();
											familyUser.setFamily_id(Long.parseLong(familyId));
											familyUser.setUser_id(container.getUser().getUser_id());
											familyUser.setRole_id(container.getRoleId());
											familyUser.setIs_default_family(false);
											DBManager.getInstance().getFamilyUserDB().insertFamilyUser(familyUser);
										}

									}

									@Override
									public void onFailure(MSmartError arg0) {
										error = arg0;
									}
								}, error);
					}

                } catch (MSmartError MSmartError) {
                    // SyncClient.post can throw MSmartError itself. In that case the thrown error
                    // becomes the result and replaces whatever the callbacks had recorded.
                    return MSmartError;
                }
                return error;
            }

            @Override
            protected void onPostExecute(Object o) {
                // null means every step succeeded or only the ignored 3301 path ran. Any other
                // value carries the code and message passed to onError.
                MSmartError error = (MSmartError) o;
                super.onPostExecute(error);
                if (error == null) {
                    listener.onComplete();
                } else {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }.execute();
    }

    /**
     * Answers another user's request to join a family: it resolves the requester's account to a
     * user id, sends the accept or reject decision, and on accept caches the family and the
     * requester locally.
     */
    @Override
    public void joinFamilyResponse(final boolean isAgree, final String familyId, final String memberAccount, final MSmartListener listener) {
        // Both the family id and the requester account must be non-empty; otherwise the listener
        // gets 7001 synchronously.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(memberAccount)) {
            listener.onError(7001, Code.getCodeMessage(7001));
            LogUtils.e("MSmartFamilyManagerImpl", "join family response failed : params is invalid");
            return;
        }

        new AsyncTask() {
            MSmartError error = null;
            // Filled from the account lookup as the text form of the numeric id. It stays null
            // when the lookup fails, which the check below turns into error 7001.
            String userId = null;
            // Keeps the whole lookup response so the accept branch can store the requester's user
            // record after the family search.
            BaseResult<UserInfoGetResult> userinfo = new BaseResult<UserInfoGetResult>();

            @Override
            protected Object doInBackground(Object[] objects) {
                return doJoinResponse();
            }

            private MSmartError doJoinResponse() {
                try {
					// This first blocking step must finish before the decision is sent, because
					// the response request needs the numeric user id rather than the account
					// string.
					SyncClient.post(Urls.command_get_userinfo_by_account,userRequest.searchUserByAccount(memberAccount),
							new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>(){}.getType()) {
								@Override
								public void onSuccess(String rawJsonData,BaseResult<UserInfoGetResult> response) {
									// getId() is converted with String.valueOf, so an id of 42
									// becomes "42". A result with a null id would give the text
									// "null", which is non-empty and passes the check below.
									userId = String.valueOf(response.getResult().getId());
									userinfo = response;
								}

								@Override
								public void onFailure(MSmartError arg0) {
									LogUtils.e("MSmartFamilyManagerImpl","join family response failed : code = " + arg0.getErrorCode()+ " | msg = " + arg0.getErrorMsg());
									error = arg0;
								}


							});
                    // When the lookup failed, userId is still null, so the task returns 7001 right
                    // away. The lookup's own error is replaced and is only seen in the log.
                    if (TextUtils.isEmpty(userId)) {
                        error = new MSmartError(7001, Code.getCodeMessage(7001));
                        LogUtils.e("MSmartFamilyManagerImpl", "join family response failed : params is invalid");
                        return error;
                    }
	                // Sends the isAgree decision for this requester; the Void body is ignored. A
	                // failure is recorded, but the family search below still runs.
	                SyncClient.post(Urls.command_homegroup_member_join_response, familyRequest.familyMemberJoinResponse(familyId, userId, isAgree),
	                        new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
	                        }.getType()) {
	
	                            @Override
	                            public void onSuccess(String arg0,
	                                                  BaseResult<Void> arg1) {
	                            	
	                            }
	
	                            @Override
	                            public void onFailure(MSmartError arg0) {
	                                LogUtils.e("MSmartFamilyManagerImpl", "join family response failed: code = " + arg0.getErrorCode() + " | msg = " + arg0.getErrorMsg());
	                                error = arg0;
	                            }
	                        }
	                        , error);

                    
                    
                    // The search is posted whatever the decision. Only its success handler checks
                    // isAgree, so a reject costs one request but writes nothing.
                    SyncClient.post(Urls.command_homegroup_id_search, familyRequest.searchFamilyByFamilyId(familyId),
                            new BaseJsonHttpResponseHandler<HomeGroup<HomeNumberSearch>>(new TypeToken<BaseResult<HomeGroup<HomeNumberSearch>>>() {
                            }.getType()) {

                                @Override
                                public void onSuccess(
                                        String arg0,
                                        BaseResult<HomeGroup<HomeNumberSearch>> arg1) {
                                	if(isAgree){
                                		// A DataFamily is built field by field from the homegroup
                                		// (id, name, coordinate, description, number). The copy is
                                		// stored under the requester's id rather than the current
                                		// user's, with role 1002, and then the requester's user
                                		// row is inserted from the saved lookup.
                                		DataFamily dataFamily = new DataFamily();
                                		dataFamily.setFamilyId(arg1.getResult().getHomegroup().getId());
                                		dataFamily.setFamilyName(arg1.getResult().getHomegroup().getName());
                                		dataFamily.setCoordinate(arg1.getResult().getHomegroup().getCoordinate());
                                		dataFamily.setDescription(arg1.getResult().getHomegroup().getDes());
                                		dataFamily.setFamilyNumber(arg1.getResult().getHomegroup().getNumber());
                                		DBManager.getInstance().getFamilyDB().insertFamily(Long.valueOf(userId), 1002, dataFamily.getFamilyEntity(),false);
                                		DBManager.getInstance().getUserDB().insertUser(userinfo.getResult().getUser());
                                	}
                                }

                                @Override
                                public void onFailure(MSmartError arg0) {
                                    LogUtils.e("MSmartFamilyManagerImpl", "search family by family id failed : code = " + arg0.getErrorCode() + " | msg = " + arg0.getErrorMsg());
                                    error = arg0;
                                }
                            }, error);
                } catch (MSmartError e) {
                    // A thrown MSmartError ends the chain at that point and becomes the reported
                    // result.
                    return e;
                }
                return error;
            }

            @Override
            protected void onPostExecute(Object o) {
                MSmartError error = (MSmartError) o;
                super.onPostExecute(error);
                if (error == null) {
                    listener.onComplete();
                } else {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }.execute();
    }

    /**
     * Leaves a family as a non-creator. The server list is checked first: a family found there is
     * quit remotely and then removed locally, and a family not found there is only removed
     * locally.
     */
    @Override
    public void quitFamily(final String familyId, final MSmartListener listener) {
        // An empty id is rejected synchronously with 7002.
        if (TextUtils.isEmpty(familyId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "quit family failed: params is invalid");
            listener.onError(7002, Code.getCodeMessage(7002));
            return;
        }
        new AsyncTask() {
            MSmartError error = null;
            // Becomes true only when the server's family list for the current user contains
            // familyId. It chooses between the remote quit and the local-only cleanup.
            boolean inFamily = false;
            // Starts as an empty DataFamily so the creator check below has an object even when no
            // list entry matches.
            DataFamily dataFamily = new DataFamily();

            @Override
            protected Object doInBackground(Object[] objects) {
                return doQuit();
            }

            private MSmartError doQuit() {
                try {
					SyncClient.post(Urls.command_get_homegroup_list, familyRequest.getFamilyList(),
							new BaseJsonHttpResponseHandler<HomeListGetResult>(new TypeToken<BaseResult<HomeListGetResult>>() {
							}.getType()) {
								
								@Override
								public void onSuccess(String arg0,
										BaseResult<HomeListGetResult> arg1) {	
									LogUtils.i("MSmartFamilyManagerImpl", "quite family first query from network success!!!");
									// Ids are matched case-insensitively on their text form. The
									// first match wins and supplies the DataFamily used for the
									// creator check.
									for(HomeListGetResult.Container container:arg1.getResult().getList()){
										if(familyId.equalsIgnoreCase(container.getId())){
											inFamily = true;
											dataFamily = container.getDataFamily();
											break;
										}
									}
				                    // Both ids are compared as text so that the boxed types don't
				                    // matter. For example, current user 42 and creator 42 give
				                    // "42" equals "42", which records 7016 because the creator is
				                    // not allowed to quit.
				                    if (String.valueOf(getCurrentUserId()).equalsIgnoreCase(String.valueOf(dataFamily.getCreatorUserId()))) {
				                        error = new MSmartError(7016);
				                        LogUtils.e("MSmartFamilyManagerImpl", "quit family failed : you are homeowners!");
				                    }

								}
								
								@Override
								public void onFailure(MSmartError arg0) {	
									LogUtils.e("MSmartFamilyManagerImpl", "quite family failed, first query from network failed : code= " + arg0.getErrorCode() +" | msg= " + arg0.getErrorMsg()   );
									
									error = arg0;
								}
							});
                    // Only a family the server still lists for this user gets a quit request. The
                    // local row is deleted in the success handler, so a failed request leaves the
                    // local cache as it was.
                    if(inFamily){
                    	LogUtils.i("MSmartFamilyManagerImpl", "from network in this family!");
                    	SyncClient.post(Urls.command_homegroup_member_quit, familyRequest.familyMemberQuit(familyId),
                    			new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
								}.getType()) {
							
									@Override
									public void onSuccess(String arg0,
											BaseResult<Void> arg1) {
										// The local family row for the current user is removed
										// with the DB manager's keep-user variant, which is given
										// both the user id and the parsed family id.
										DBManager.getInstance().getFamilyDB().deleteFamilyKeepAssignUserInUserTable(getCurrentUserId(), Long.parseLong(familyId));
										// The id saved as current in shared preferences, a Long
										// with INVALID_FAMILY_ID as default, is turned into text
										// and compared with familyId. For example, "15" against a
										// stored 15L matches, and the transport is released.
										if (familyId.equalsIgnoreCase(String.valueOf((Long)SharedPreferencesUtils.getParam(sdk.getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID)))) {
					                        //退出的列表中的family是当前选择family, 链接断开
					                        ((MSmartTransportManagerProxy) sdk.getTransportManager()).release();
					                    }
					
									}
									
									@Override
									public void onFailure(MSmartError arg0) {
										LogUtils.e("MSmartFamilyManagerImpl", "quit family failed : code = " + arg0.getErrorCode()+ " | msg= " + arg0.getErrorMsg());
										error = arg0;
									}
								}, error);
                    }
                    else{
                    	  // The family is not in the server list, so only local state is cleared.
                    	  // The same release rule applies when it was the current family.
                    	  DBManager.getInstance().getFamilyDB().deleteFamilyKeepAssignUserInUserTable(getCurrentUserId(), Long.parseLong(familyId));
                    	  if (familyId.equalsIgnoreCase(String.valueOf((Long)SharedPreferencesUtils.getParam(sdk.getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID)))) {
                              //退出的列表中的family是当前选择family, 链接断开
                              ((MSmartTransportManagerProxy) sdk.getTransportManager()).release();
                          }
                    	  LogUtils.i("MSmartFamilyManagerImpl", "from network not in this family, quite family success!");
                    	  // Returns null directly, so this branch reports success to the listener.
                    	  return null;
                    }
                } catch (MSmartError MSmartError) {
                    return MSmartError;
                }
                return error;
            }

            @Override
            protected void onPostExecute(Object o) {
                MSmartError error = (MSmartError) o;
                super.onPostExecute(error);
                if (error == null) {
                    listener.onComplete();
                } else {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }.execute();
    }

    /**
     * Deletes a whole family. Only its creator may do this, which is checked against the server's
     * family list. Afterwards the local cache and, if needed, the transport are cleaned up exactly
     * as in quitFamily.
     */
    @Override
    public void deleteFamily(final String familyId, final MSmartListener listener) {
        // An empty id is rejected synchronously with 7003.
        if (TextUtils.isEmpty(familyId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "delete family failed: params is invalid");
            listener.onError(7003, Code.getCodeMessage(7003));
            return;
        }

        new AsyncTask() {
            MSmartError error = null;
            boolean inFamily = false;
            DataFamily dataFamily = new DataFamily();
            @Override
            protected Object doInBackground(Object[] objects) {
                return doDelete();
            }

            private MSmartError doDelete() {
                try {
                	SyncClient.post(Urls.command_get_homegroup_list, familyRequest.getFamilyList(),
							new BaseJsonHttpResponseHandler<HomeListGetResult>(new TypeToken<BaseResult<HomeListGetResult>>() {
							}.getType()) {
								
								@Override
								public void onSuccess(String arg0,
										BaseResult<HomeListGetResult> arg1) {	
									LogUtils.i("MSmartFamilyManagerImpl", "delete family first query from network success!!!");
									for(HomeListGetResult.Container container:arg1.getResult().getList()){
										if(familyId.equalsIgnoreCase(container.getId())){
											inFamily = true;
											dataFamily = container.getDataFamily();
											break;
										}
									}
				                    // The creator id is compared with the current user id using
				                    // equals on the returned objects. Any mismatch records 7017,
				                    // meaning the current user is not the creator.
				                    if (!dataFamily.getCreatorUserId().equals(getCurrentUserId())) {
				                        error = new MSmartError(7017);
				                        LogUtils.e("MSmartFamilyManagerImpl", "delete family failed : you are not homeowners!");
				                    }

								}
								
								@Override
								public void onFailure(MSmartError arg0) {	
									LogUtils.e("MSmartFamilyManagerImpl", "delete family failed, first query from network failed : code= " + arg0.getErrorCode() +" | msg= " + arg0.getErrorMsg()    );
									error = arg0;
								}
							});
                    // When the server lists the family, the delete request is sent. Local removal
                    // happens only after the server confirms.
                    if(inFamily){
                    	LogUtils.i("MSmartFamilyManagerImpl", "from network in this family!");
                    	SyncClient.post(Urls.command_delete_homegroup, familyRequest.deleteFamilyByFamilyId(familyId),new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                        }.getType()) {
							
							@Override
							public void onSuccess(String arg0,
									BaseResult<Void> arg1) {
								// The delete is confirmed, so the local family row is dropped. The
								// transport is released when this family was the current one, as
								// in quitFamily.
								DBManager.getInstance().getFamilyDB().deleteFamilyKeepAssignUserInUserTable(getCurrentUserId(), Long.parseLong(familyId));
								if (familyId.equalsIgnoreCase(String.valueOf((Long)SharedPreferencesUtils.getParam(sdk.getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID)))) {
			                        //退出的列表中的family是当前选择family, 链接断开
			                        ((MSmartTransportManagerProxy) sdk.getTransportManager()).release();
			                    }

							}
							
							@Override
							public void onFailure(MSmartError arg0) {
								LogUtils.e("MSmartFamilyManagerImpl", "delete family failed : code = " + arg0.getErrorCode()+ " | msg= " + arg0.getErrorMsg());
								error = arg0;
							}
						},error);
                    }
                    else{
                    	  // The family is not in the server list, so only local state is cleared.
                    	  // Unlike the quit path, this branch does not return early, so an error
                    	  // recorded earlier, such as a failed list query, is still returned
                    	  // below.
                    	  DBManager.getInstance().getFamilyDB().deleteFamilyKeepAssignUserInUserTable(getCurrentUserId(), Long.parseLong(familyId));
                    	  if (familyId.equalsIgnoreCase(String.valueOf((Long)SharedPreferencesUtils.getParam(sdk.getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID)))) {
                              //退出的列表中的family是当前选择family, 链接断开
                              ((MSmartTransportManagerProxy) sdk.getTransportManager()).release();
                          }
                    	  LogUtils.i("MSmartFamilyManagerImpl", "from network not in this family, delete family success!");
                    }

                    
                } catch (MSmartError MSmartError) {
                    return MSmartError;
                }
                // null means the removal succeeded. Otherwise the last recorded failure is
                // reported.
                return error;
            }

            @Override
            protected void onPostExecute(Object o) {
                MSmartError error = (MSmartError) o;
                super.onPostExecute(error);
                if (error == null) {
                    listener.onComplete();
                } else {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }.execute();
    }

    /**
     * Invites a contact, given as an email or mobile number, into a family. If the contact is
     * already a member on the server, the member is only cached locally and no invitation is sent.
     */
    @Override
    public void inviteFamilyMember(final String familyId, final String contact, final MSmartListener listener) {
        // The contact must pass either the mail check or the mobile-number check in
        // RegularManager, and the family id must be non-empty; otherwise the listener gets 7004
        // synchronously.
        if (TextUtils.isEmpty(familyId) || (!RegularManager.checkMailRegular(contact) && !RegularManager.checkMobileNumber(contact))) {
            LogUtils.e("MSmartFamilyManagerImpl", "invite family failed: params is invalid");
            listener.onError(7004, Code.getCodeMessage(7004));
            return;
        }

        new AsyncTask() {
            MSmartError error = null;
            // Set when a server member's email or mobile equals the contact. It decides between
            // the local cache write and sending the invitation.
            boolean memberFound = false;
            HomeMemberGetResult homeMemberGetResult = new HomeMemberGetResult();
            // Container is created through an outer instance (homeMemberGetResult.new
            // Container()), which Java requires for a non-static inner class. It is only a
            // placeholder until a match replaces it.
            HomeMemberGetResult.Container member = homeMemberGetResult.new Container();
            @Override
            protected Object doInBackground(Object[] objects) {
                return doInvite();
            }

            private MSmartError doInvite() {
                try {
                	SyncClient.post(Urls.command_get_homegroup_member, familyRequest.getFamilyMemberList(familyId),
                			new BaseJsonHttpResponseHandler<HomeMemberGetResult>(new TypeToken<BaseResult<HomeMemberGetResult>>() {
							}.getType()) {
							
								@Override
								public void onSuccess(String arg0,
										BaseResult<HomeMemberGetResult> arg1) {
									LogUtils.i("MSmartFamilyManagerImpl", "invite add member to family, first query member exist, success!!!");
									for(HomeMemberGetResult.Container container:arg1.getResult().getList()){
										// The contact is matched exactly against both email and
										// mobile of each member. The first match stops the scan.
										if(container.getEmail().equals(contact) || container.getMobile().equals(contact)){
											memberFound = true;
											member = container;
											break;
										}
									}
								}
								
								@Override
								public void onFailure(MSmartError arg0) {
									LogUtils.e("MSmartFamilyManagerImpl", "invite add member to family, first query member exist, failed!!!, code = "+ arg0.getErrorCode()+", msg = " + arg0.getErrorMsg());
									error = arg0;
								}
							});
                	// An existing member is stored locally as a user row plus a family-user link
                	// with the server role. Unlike the sync paths, the default-family flag is not
                	// set here.
                	if(memberFound){
						DBManager.getInstance().getUserDB().insertUser(member.getUser());
						FamilyUser familyUser = new FamilyUser();
						familyUser.setFamily_id(Long.parseLong(familyId));
						familyUser.setUser_id(member.getUser().getUser_id());
						familyUser.setRole_id(member.getRoleId());
						DBManager.getInstance().getFamilyUserDB().insertFamilyUser(familyUser);
                		
                	}
                	else{
                		// No matching member was found, so the invitation is sent. This branch
                		// also runs when the member query failed, because memberFound then stays
                		// false.
                		SyncClient.post(Urls.command_homegroup_member_add_send, familyRequest.familyMemberAddSend(familyId, contact),
                                new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                                }.getType()) {
                                    @Override
                                    public void onSuccess(String arg0,
                                                          BaseResult<Void> arg1) {
                                    }

                                    @Override
                                    public void onFailure(MSmartError arg0) {
                                        LogUtils.e("MSmartFamilyManagerImpl", "invite family failed : code = " + arg0.getErrorCode() + " | msg= " + arg0.getErrorMsg());
                                        error = arg0;
                                    }
                                },error);
                	}




                } catch (MSmartError MSmartError) {
                    return MSmartError;
                }
                return error;
            }

            @Override
            protected void onPostExecute(Object o) {
                MSmartError error = (MSmartError) o;
                super.onPostExecute(error);
                if (error == null) {
                    listener.onComplete();
                } else {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }.execute();
    }

    /**
     * Accepts or declines an invitation to a family. On accept, it pulls the family, its
     * appliances and its members into the local database in that order.
     */
    @Override
    public void inviteFamilyMemberResponse(final String familyId, final boolean isAgree, final MSmartListener listener) {
        // An empty id is rejected synchronously with 7005.
        if (TextUtils.isEmpty(familyId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "invite family response failed: params is invalid");
            listener.onError(7005, Code.getCodeMessage(7005));
            return;
        }
        new AsyncTask() {
            MSmartError error = null;

            @Override
            protected Object doInBackground(Object[] objects) {
                return doInviteResponse();
            }

            private MSmartError doInviteResponse() {
	                try {
	                    // Sends the decision. A failure here is recorded but not logged, and the
	                    // isAgree steps below still run.
	                    SyncClient.post(Urls.command_homegroup_member_add_response, familyRequest.familyMemberAddResponse(familyId,isAgree),
	                            new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
	                            }.getType()) {
	
	                                @Override
	                                public void onSuccess(String arg0,
	                                                      BaseResult<Void> arg1) {
	
	                                }
	
	                                @Override
	                                public void onFailure(MSmartError arg0) {
	                                    error = arg0;
	
	                                }
	                            });
	
	                    // Each of the three sync steps is guarded by its own isAgree check, so a
	                    // decline sends only the response request.
	                    if(isAgree){
	                        SyncClient.post(Urls.command_homegroup_id_search, familyRequest.searchFamilyByFamilyId(familyId),
	                                new BaseJsonHttpResponseHandler<HomeGroup<HomeNumberSearch>>(new TypeToken<BaseResult<HomeGroup<HomeNumberSearch>>>() {
	                                }.getType()) {
	
	                                    @Override
	                                    public void onSuccess(
	                                            String arg0,
	                                            BaseResult<HomeGroup<HomeNumberSearch>> arg1) {
	                                        DataFamily dataFamily = arg1.getResult().getHomegroup().getDataFamily();
	                                        // The joined family is stored for the current user
	                                        // with role 1002 (non-creator) and is not marked as
	                                        // default.
	                                        DBManager.getInstance().getFamilyDB().insertFamily(getCurrentUserId(), 1002, dataFamily.getFamilyEntity(),false);
	                                    }
	
	                                    @Override
	                                    public void onFailure(MSmartError arg0) {
	                                        LogUtils.e("MSmartFamilyManagerImpl", "invite family response failed: search family by family id failed : code = " + arg0.getErrorCode() + " | msg = " + arg0.getErrorMsg());
	                                        error = arg0;
	                                    }
	                                }, error);
	                    }
	
	                    if(isAgree){
	                        SyncClient.post(Urls.command_appliance_list_get, deviceRequest.getApplianceListByHomeId(familyId),
	                                new BaseJsonHttpResponseHandler<ApplianceListGetResult> (new TypeToken<BaseResult<ApplianceListGetResult>>() {
	                                }.getType()) {
	
	                                    @Override
	                                    public void onSuccess(
	                                            String arg0,
	                                            BaseResult<ApplianceListGetResult> arg1) {
	                                        List<DataDevice>  list = arg1.getResult().getList();
	                                        for (DataDevice dataDevice : list) {
	                                            // Each appliance is inserted under the parsed family
	                                            // id with its own activation flag. familyId must
	                                            // therefore be numeric.
	                                            DBManager.getInstance().getDeviceDB().insertDevice(Long.parseLong(familyId), dataDevice.getDeviceEntity(),dataDevice.isActivated());
	                                        }
	
	                                    }
	
	                                    @Override
	                                    public void onFailure(MSmartError arg0) {
	                                        LogUtils.e("MSmartFamilyManagerImpl", "invite family response failed: getApplianceListByHomeId failed, errorCode =  "+arg0.getErrorCode()+", errorMsg =" +arg0.getErrorMsg());
	                                        error = arg0;
	                                    }
	                                }, error);
	                    }
	                    if(isAgree){
	                        SyncClient.post(Urls.command_get_homegroup_member, familyRequest.getFamilyMemberList(familyId),
	                                new BaseJsonHttpResponseHandler<HomeMemberGetResult> (new TypeToken<BaseResult<HomeMemberGetResult>>() {
	                                }.getType()) {
	
	                                    @Override
	                                    public void onSuccess(
	                                            String arg0,
	                                            BaseResult<HomeMemberGetResult> arg1) {
	                                        List<HomeMemberGetResult.Container>  list = arg1.getResult().getList();
	                                        // As in joinFamily, every member gets a user row and a
	                                        // non-default family-user link carrying the server
	                                        // role.
	                                        for (HomeMemberGetResult.Container container : list) {
	                                            DBManager.getInstance().getUserDB().insertUser(container.getUser());
	                                            FamilyUser familyUser = new FamilyUser();
	                                            familyUser.setFamily_id(Long.parseLong(familyId));
	                                            familyUser.setUser_id(container.getUser().getUser_id());
	                                            familyUser.setRole_id(container.getRoleId());
	                                            familyUser.setIs_default_family(false);
	                                            DBManager.getInstance().getFamilyUserDB().insertFamilyUser(familyUser);
	                                        }
	
	                                    }
	
	                                    @Override
	                                    public void onFailure(MSmartError arg0) {
	                                        LogUtils.e("MSmartFamilyManagerImpl", "invite family response failed: : getHomeMemberList failed, errorCode =  "+arg0.getErrorCode()+", errorMsg =" +arg0.getErrorMsg());
	                                        error = arg0;
	                                    }
	                                }, error);
	                    }
	
	
	                } catch (MSmartError MSmartError) {
	                    return MSmartError;
	                }
                return error;
            }

            @Override
            protected void onPostExecute(Object o) {
                MSmartError error = (MSmartError) o;
                super.onPostExecute(error);
                if (error == null) {
                    listener.onComplete();
                } else {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }.execute();
    }

    /**
     * Removes a member from a family. The server member list is checked first: a listed member is
     * deleted remotely and then locally, and an unlisted member is removed locally and reported
     * with 7018.
     */
    @Override
    public void deleteFamilyMember(final String memberId, final String familyId, final MSmartListener listener) {
        // Both ids must be non-empty; otherwise the listener gets 7006 synchronously.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(memberId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "delete family member failed: params is invalid");
            listener.onError(7006, Code.getCodeMessage(7006));
            return;
        }
        new AsyncTask() {
            // Becomes true only when the server's member list contains memberId. It chooses
            // between the remote delete and the local-only cleanup.
            boolean memberFound = false;
            MSmartError error = null;
            @Override
            protected Object doInBackground(Object[] objects) {
                return doDeleteMember();
            }

            private MSmartError doDeleteMember() {
                try {
                	SyncClient.post(Urls.command_get_homegroup_member, familyRequest.getFamilyMemberList(familyId),
                			new BaseJsonHttpResponseHandler<HomeMemberGetResult>(new TypeToken<BaseResult<HomeMemberGetResult>>() {
							}.getType()) {
							
								@Override
								public void onSuccess(String arg0,
										BaseResult<HomeMemberGetResult> arg1) {
									for(HomeMemberGetResult.Container container:arg1.getResult().getList()){
										// The numeric user id is turned into text before
										// comparing. For example, memberId "42" matches a member
										// whose id is 42, while "042" does not.
										if(String.valueOf(container.getUserId()).equals(memberId)){
											memberFound = true;
											break;
										}
									}
								}
								
								@Override
								public void onFailure(MSmartError arg0) {
									error = arg0;
								}
							});
                	
                	// The member is on the server, so the delete is requested first. The local
                	// user row and link are removed only after success.
                	if(memberFound){
                		SyncClient.post(Urls.command_homegroup_member_delete, familyRequest.familyMemberDelete(familyId, memberId),
                				new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
								}.getType()) {
								
									@Override
									public void onSuccess(String arg0,
											BaseResult<Void> arg1) {
										// Both the user row and the link for this family are
										// deleted. memberId and familyId must be numeric, because
										// Long.valueOf throws on other text.
										DBManager.getInstance().getUserDB().deleteUser(Long.valueOf(memberId));
										DBManager.getInstance().getFamilyUserDB().deleteFamilyUser(Long.valueOf(familyId),Long.valueOf(memberId));
										LogUtils.i("MSmartFamilyManagerImpl", "delete family memmber success！");
									}
									
									@Override
									public void onFailure(MSmartError arg0) {
										LogUtils.e("MSmartFamilyManagerImpl", "delete family member failed : code = " + arg0.getErrorCode()+ " | msg= " + arg0.getErrorMsg());
										error = arg0;
									}
								},error);
                	}
                	else{
                		// The member is not on the server, so the stale local rows are removed and
                		// 7018 is returned. The listener therefore gets onError even though local
                		// state was cleaned.
                		DBManager.getInstance().getUserDB().deleteUser(Long.valueOf(memberId));
						DBManager.getInstance().getFamilyUserDB().deleteFamilyUser(Long.valueOf(familyId),Long.valueOf(memberId));
						error =  new MSmartError(7018);
                	}


                } catch (MSmartError MSmartError) {
                    return MSmartError;
                }
                return error;
            }

            @Override
            protected void onPostExecute(Object o) {
                MSmartError error = (MSmartError) o;
                super.onPostExecute(error);
                if (error == null) {
                    listener.onComplete();
                } else {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }.execute();
    }

    /**
     * Creates a family for the current user with one non-blocking request. It stores the family
     * locally as its creator and returns it as a map.
     */
    @Override
    public void createFamily(String familyName, String familyDesc, String familyAddr, String familyCoordinate, final MSmartMapListener listener) {
        // Only the name is required; an empty name gives 7007 synchronously.
        if (TextUtils.isEmpty(familyName)) {
            LogUtils.e("MSmartFamilyManagerImpl", "create family failed: params is invalid");
            listener.onError(7007, Code.getCodeMessage(7007));
            return;
        }

        // The DataFamily is built before the request so the success callback can complete it.
        // Optional fields are set only when non-empty, so an empty description, address or
        // coordinate leaves DataFamily's default in place, and that default is what the request
        // sends.
        final DataFamily familyInfo = new DataFamily();
        familyInfo.setFamilyName(familyName);
        // The creator is marked as parent up front.
        familyInfo.setIsParent(true);
        if (!TextUtils.isEmpty(familyDesc)) {
            familyInfo.setDescription(familyDesc);
        }
        if (!TextUtils.isEmpty(familyAddr)) {
            familyInfo.setAddress(familyAddr);
        }
        if (!TextUtils.isEmpty(familyCoordinate)) {
            familyInfo.setCoordinate(familyCoordinate);
        }

        // A single request, so AsyncClient callbacks are used instead of an AsyncTask. The
        // listener is called from within those callbacks.
        AsyncClient.post(Urls.command_add_homegroup, familyRequest.addFamily(familyName, familyInfo.getDescription(), familyInfo.getAddress(), familyInfo.getCoordinate()), new BaseJsonHttpResponseHandler<AddHomeResult>(new TypeToken<BaseResult<AddHomeResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<AddHomeResult> response) {
                 // The server supplies the new home id and family number; these must be set before
                 // getFamilyEntity builds the row to insert.
                 familyInfo.setFamilyId(response.getResult().getHomeId());
                 familyInfo.setFamilyNumber(response.getResult().getNumber());
                 // Role 1001 is the creator role; switchCurrentFamily treats 1001 as parent. The
                 // new family is not marked as default.
                 DBManager.getInstance().getFamilyDB().insertFamily(getCurrentUserId(), 1001, familyInfo.getFamilyEntity(), false);
                 listener.onComplete(Util.convertDataFamilyToMap(familyInfo));
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e("MSmartFamilyManagerImpl", "create family member failed : code = " + error.getErrorCode() + " | msg= " + error.getErrorMsg());
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Makes familyId the current family. It verifies membership on the server, refreshes the local
     * family, appliance and member data, stores the id in shared preferences, restarts the
     * transport, and returns familyId, userId and isParent.
     */
    @Override
    public void switchCurrentFamily(final String familyId, final MSmartMapListener listener) {
        // An empty id is rejected synchronously with 7021.
        if (TextUtils.isEmpty(familyId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "switch family failed: params is invalid");
            listener.onError(7021, Code.getCodeMessage(7021));
            return;
        }
        new AsyncTask() {
            // Filled at the end of doInBackground and handed to the listener only when no error
            // was recorded.
            Map<String,Object> map = new HashMap<String,Object>();
            DataFamily dataFamily = new DataFamily();
            MSmartError error = null;
            boolean inFamily = false;
            // Defaults to 1002 (non-creator) and is raised to 1001 only when the server lists this
            // user with role 1001. It is used for the local insert and as the isParent fallback.
            int roleId = 1002;
            // Becomes true when the server marks this family as the user's default. It is applied
            // to the family row and to the current user's link.
            boolean isDefault = false;

            @Override
            protected Object doInBackground(Object[] objects) {
            	SyncClient.post(Urls.command_get_homegroup_list, familyRequest.getFamilyList(),
						new BaseJsonHttpResponseHandler<HomeListGetResult>(new TypeToken<BaseResult<HomeListGetResult>>() {
						}.getType()) {
							
							@Override
							public void onSuccess(String arg0,
									BaseResult<HomeListGetResult> arg1) {
								LogUtils.i("MSmartFamilyManagerImpl", "switch current family, first query from network success!!!");
								for(HomeListGetResult.Container container:arg1.getResult().getList()){
									if(familyId.equalsIgnoreCase(container.getId())){
										inFamily = true;
										dataFamily = container.getDataFamily();
										 // Role and default flag arrive as strings and are parsed
										 // with Integer.parseInt. For example, "1001" raises
										 // roleId and "1" sets isDefault; non-numeric text would
										 // throw here.
										 if(Integer.parseInt(container.getRoleId()) == 1001){
											 roleId = 1001;
										 }
										 if(Integer.parseInt(container.getIsDefault()) == 1){
											 isDefault = true;
										 }
										break;
									}
								}
								// When the family is not in the user's list, 3302 is recorded. The
								// steps below still run, but the listener will receive onError.
								if(!inFamily){
									LogUtils.i("MSmartFamilyManagerImpl", "from network not in this family!!!");
				                    error = new MSmartError(3302);
								}
								else{
									LogUtils.i("MSmartFamilyManagerImpl", "from network already in this family!!!");
									// The family row is inserted only when no row exists for this
									// id, so an existing local row keeps its stored role and
									// default flag.
									if(DBManager.getInstance().getFamilyDB().queryFamilyByFamilyId(Long.valueOf(familyId))== null){
                                        DBManager.getInstance().getFamilyDB().insertFamily(getCurrentUserId(), roleId, dataFamily.getFamilyEntity(), isDefault);
                                    }
								}

							}
							
							@Override
							public void onFailure(MSmartError arg0) {
								LogUtils.e("MSmartFamilyManagerImpl", "switch current family failed, first query from network failed : code= " + arg0.getErrorCode() +" | msg= " + arg0.getErrorMsg()    );
								error = arg0;
							}
						}
             );
                // The appliance sync runs whatever the membership result. Each appliance is
                // inserted under the parsed family id.
                SyncClient.post(Urls.command_appliance_list_get, deviceRequest.getApplianceListByHomeId(familyId),
                        new BaseJsonHttpResponseHandler<ApplianceListGetResult> (new TypeToken<BaseResult<ApplianceListGetResult>>() {
                        }.getType()) {

                            @Override
                            public void onSuccess(
                                    String arg0,
                                    BaseResult<ApplianceListGetResult> arg1) {
                                List<DataDevice> list = arg1.getResult().getList();
                                for (DataDevice dataDevice : list) {
                                    DBManager.getInstance().getDeviceDB().insertDevice(Long.parseLong(familyId), dataDevice.getDeviceEntity(),dataDevice.isActivated());
                                }

                            }

                            @Override
                            public void onFailure(MSmartError arg0) {
                                LogUtils.e("MSmartFamilyManagerImpl", "switch current family failed : getApplianceListByHomeId failed, errorCode =  "+arg0.getErrorCode()+", errorMsg =" +arg0.getErrorMsg());
                                error = arg0;
                            }
                        }, error);

                SyncClient.post(Urls.command_get_homegroup_member, familyRequest.getFamilyMemberList(familyId),
                        new BaseJsonHttpResponseHandler<HomeMemberGetResult> (new TypeToken<BaseResult<HomeMemberGetResult>>() {
                        }.getType()) {

                            @Override
                            public void onSuccess(
                                    String arg0,
                                    BaseResult<HomeMemberGetResult> arg1) {
                                List<HomeMemberGetResult.Container>  list = arg1.getResult().getList();
                                // Every member's user row and link are rewritten. Each link starts
                                // as non-default.
                                for (HomeMemberGetResult.Container container : list) {
                                    DBManager.getInstance().getUserDB().insertUser(container.getUser());
                                    FamilyUser familyUser = new FamilyUser();
                                    familyUser.setFamily_id(Long.parseLong(familyId));
                                    familyUser.setUser_id(container.getUser().getUser_id());
                                    familyUser.setRole_id(container.getRoleId());
                                    familyUser.setIs_default_family(false);
                                    // Only the current user's link takes isDefault; ids are
                                    // compared as primitive longs. For example, current user 42
                                    // and member 42 gives a link flagged default when the server
                                    // marked the family as default.
                                    if(container.getUser().getUser_id() == getCurrentUserId().longValue()){
                                        familyUser.setIs_default_family(isDefault);
                                    }
                                    DBManager.getInstance().getFamilyUserDB().insertFamilyUser(familyUser);
                                }

                            }

                            @Override
                            public void onFailure(MSmartError arg0) {
                                error = arg0;

                            }
                        }, error);
                // The new current family id is stored as a Long. Quit and delete compare against
                // this key when deciding whether to release the transport.
                SharedPreferencesUtils.setParam(appContext, Const.SP_KEY_CURRENT_FAMILY_ID, Long.parseLong(familyId));
                //切换了当前家庭, 链接需要重连
                ((MSmartTransportManagerProxy)sdk.getTransportManager()).release();
                ((MSmartTransportManagerProxy)sdk.getTransportManager()).initialize();
                // The role written by the member sync above decides isParent here, falling back to
                // the role from the list query when no link is stored, and 1001 counts as parent.
                FamilyUser familyUser = DBManager.getInstance().getFamilyUserDB().queryFamilyUserByFamilyIdAndUserId(Long.parseLong(familyId),getCurrentUserId());
                boolean isParent = familyUser != null ? 1001 == familyUser.getRole_id() : roleId == 1001;
                // The map is filled even when error is set. onPostExecute passes it on only when
                // error is null.
                map.put("familyId", Long.parseLong(familyId));
                map.put("userId",getCurrentUserId());
                map.put("isParent", isParent);
                return error;
            }

            @Override
            protected void onPostExecute(Object o) {
                MSmartError error = (MSmartError) o;
                super.onPostExecute(error);
                // A non-null error, such as 3302 or a failed sync step, goes to onError; the map
                // is discarded.
                if(error == null){
                    listener.onComplete(map);
                }
                else{
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }.execute();

    }


    /**
     * Returns one family of the current user as a map. The server list is checked first and the
     * matching local entity is refreshed. If the request fails, the local family table is searched
     * instead.
     */
    @Override
    public void getFamilyByFamilyIdFromCurrentUser(final String familyId, final MSmartMapListener callBack) {
        // An empty id is rejected synchronously with 7015.
        if (TextUtils.isEmpty(familyId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "get family by familyId failed: params is invalid");
            callBack.onError(7015, Code.getCodeMessage(7015));
            return;
        }

        AsyncClient.post(Urls.command_get_homegroup_list, familyRequest.getFamilyList(), new BaseJsonHttpResponseHandler<HomeListGetResult>(new TypeToken<BaseResult<HomeListGetResult>>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse,
                                  BaseResult<HomeListGetResult> response) {
                DataFamily familyInfo = null;
                List<HomeListGetResult.Container> list = response.getResult().getList();
                for (HomeListGetResult.Container myHomeInfo : list) {
                    // This lookup uses case-sensitive equals, unlike the case-insensitive matching
                    // in quitFamily, deleteFamily and switchCurrentFamily.
                    if (myHomeInfo.getId().equals(familyId)) {
                        familyInfo = myHomeInfo.getDataFamily();
                        // The matched server data updates the existing local row; nothing is
                        // inserted here.
                        DBManager.getInstance().getFamilyDB().updateFamilyEntity(myHomeInfo.getDataFamily().getFamilyEntity());
                        break;
                    }
                }
                // The family is absent from the server list, so the listener gets 3302 even if a
                // local row exists.
                if(null == familyInfo){
                    LogUtils.e("MSmartFamilyManagerImpl", "get family by family id failed : family not exist!");
                    MSmartError MSmartError = new MSmartError(3302);
                    callBack.onError(MSmartError.getErrorCode(),MSmartError.getErrorMsg());
                }
                else{

                    callBack.onComplete(Util.convertDataFamilyToMap(familyInfo));
                }
            }

            @Override
            public void onFailure(MSmartError error) {
                // This offline fallback searches the families the DB holds for the current user.
                // The listener sees either the cached family or 3302.
                LogUtils.e("MSmartFamilyManagerImpl", "get family from server failed : code = " + error.getErrorCode() + " | msg = " + error.getErrorMsg());
                LogUtils.i("MSmartFamilyManagerImpl", "get from database");
                List<DataFamily> familyList = DBManager.getInstance().getFamilyDB().queryAllFamilies(getCurrentUserId());
                DataFamily dataFamily = null;
                for (DataFamily dataFamily2 : familyList) {
                    // The stored numeric id is compared as text. For example, 15 becomes "15" and
                    // matches familyId "15".
                    if(String.valueOf(dataFamily2.getFamilyId()).equals(familyId)){
                        dataFamily = dataFamily2;
                        break;
                    }
                }
                if(null == dataFamily){
                    LogUtils.e("MSmartFamilyManagerImpl", "get family by family id failed : family not exist!");
                    MSmartError MSmartError = new MSmartError(3302);
                    callBack.onError(MSmartError.getErrorCode(),MSmartError.getErrorMsg());
                }
                else{
                    callBack.onComplete(Util.convertDataFamilyToMap(dataFamily));

                }
            }
        });
    }

    /**
     * Renames a family and, when given, replaces its description. The target is looked up on the
     * server list, or in the local DB if that request fails, and only the creator may change it.
     * The local row is rewritten after the server accepts the modify request.
     */
    @Override
    public void modifyFamilyInfo(final String familyId, final String familyName, final String familyDesc, final MSmartMapListener listener) {
        // Both the id and the new name are required; otherwise the listener gets 7010
        // synchronously.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(familyName)) {
            LogUtils.e("MSmartFamilyManagerImpl", "modify family name failed: params is invalid");
            listener.onError(7010, Code.getCodeMessage(7010));
            return;
        }
        new AsyncTask() {
            // Holds the matched family. The lookup edits it in memory, the modify handler writes
            // it to the DB, and onPostExecute returns it as a map.
            DataFamily dataFamily = null;
            MSmartError error = null;
            // Collects the candidates from whichever source answered, server or DB, before they
            // are searched for familyId.
            List<DataFamily> familyList = new ArrayList<DataFamily>();

            @Override
            protected Object doInBackground(Object[] objects) {
            	SyncClient.post(Urls.command_get_homegroup_list, familyRequest.getFamilyList(), new BaseJsonHttpResponseHandler<HomeListGetResult>(new TypeToken<BaseResult<HomeListGetResult>>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String rawJsonResponse,
                                          BaseResult<HomeListGetResult> response) {
                        // Every family the server returns updates its local row, not just the
                        // target.
                        List<DataFamily> list = response.getResult().getDataFamilyList();
                        for (DataFamily entity : list) {
                        	DBManager.getInstance().getFamilyDB().updateFamilyEntity(entity.getFamilyEntity());
                        }
                        familyList.addAll(list);
                        for (DataFamily dataFamilyTemp : familyList) {
                            if (String.valueOf(dataFamilyTemp.getFamilyId()).equalsIgnoreCase(familyId)) {
                                dataFamily = dataFamilyTemp;
                                break;
                            }
                        }
                        // 7009 means the id was not found among the user's families. 7019 (below)
                        // means the current user is not the creator.
                        if (null == dataFamily) {
                            LogUtils.e("MSmartFamilyManagerImpl", "modify family failed: cannot find family by familyId = " + familyId);
                            error = new MSmartError(7009);
                        } else if (!dataFamily.getCreatorUserId().equals(getCurrentUserId())) {
                            LogUtils.e("MSmartFamilyManagerImpl", "modify family failed: not parent, have no access to modify family info");
                            error = new MSmartError(7019);
                        } else {
                            // Only the in-memory copy changes here. The DB row is updated after
                            // the server accepts the modification.
                            dataFamily.setFamilyName(familyName);
                            if (!TextUtils.isEmpty(familyDesc)) {
                                dataFamily.setDescription(familyDesc);
                            }
                        }
                    }

                    @Override
                    public void onFailure(MSmartError arg0) {
                    	LogUtils.w("MSmartFamilyManagerImpl", "query familyList from server failed : code = " + arg0.getErrorCode() + " | msg = " + arg0.getErrorMsg());
                        // The offline path uses the cached families. Its creator check is skipped
                        // when the cached creator id is null, so such a family can be edited.
                        List<DataFamily> listTemp = DBManager.getInstance().getFamilyDB().queryAllFamilies(getCurrentUserId());
                        familyList.addAll(listTemp);
                        for (DataFamily dataFamilyTemp : familyList) {
                            if (String.valueOf(dataFamilyTemp.getFamilyId()).equalsIgnoreCase(familyId)) {
                                dataFamily = dataFamilyTemp;
                                break;
                            }
                        }
                        if (null == dataFamily) {
                            LogUtils.e("MSmartFamilyManagerImpl", "modify family failed: cannot find family by familyId = " + familyId);
                            error = new MSmartError(7009);
                        } else if (null != dataFamily.getCreatorUserId() && !(dataFamily.getCreatorUserId().equals(getCurrentUserId()))) {
                            LogUtils.e("MSmartFamilyManagerImpl", "modify family failed: not parent, have no access to modify family info");
                            error = new MSmartError(7019);
                        }
                        else{
                            dataFamily.setFamilyName(familyName);
                            if (!TextUtils.isEmpty(familyDesc)) {
                                dataFamily.setDescription(familyDesc);
                            }
                        }
                    }
                });

               // The modify request is sent with the given name and description. A failure
               // overwrites any earlier error.
               SyncClient.post(Urls.command_modify_homegroup, familyRequest.modifyFamily(familyId, familyName, familyDesc),
                		new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                        }.getType()) {

                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                                // updateFamilyEntity returns false when the SQL update fails; that
                                // is reported as 7011 even though the server has already accepted
                                // the change.
                                if (!DBManager.getInstance().getFamilyDB().updateFamilyEntity(dataFamily.getFamilyEntity())) {
                                    LogUtils.e("MSmartFamilyManagerImpl", "update family name failed : update sql failed");
                                    error = new MSmartError(7011);
                                }
                            }

                            @Override
                            public void onFailure(MSmartError arg0) {
                                error = arg0;
                            }
                        }, error);
	                   
	
	               
                return error;
            }

            @Override
            protected void onPostExecute(Object o) {
                MSmartError error = (MSmartError) o;
                super.onPostExecute(error);
                if(error == null){
                    // The edited DataFamily is converted to a map only on success, so the listener
                    // receives the new name and description.
                    listener.onComplete(Util.convertDataFamilyToMap(dataFamily));
                }
                else{
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }.execute();

    }

    /**
     * Marks a family as the user's default on the server, mirrors the change locally, and returns
     * the stored family.
     */
    @Override
    public void setDefaultFamily(final String familyId, final MSmartMapListener listener) {
        // An empty id is rejected synchronously with 7014.
        if (TextUtils.isEmpty(familyId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "set default family failed: params is invalid");
            listener.onError(7014, Code.getCodeMessage(7014));
            return;
        }

        AsyncClient.post(Urls.command_set_default_homegroup, familyRequest.setDefaultFamily(familyId), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse,
                                  BaseResult<Void> response) {
                // The DB manager's default-family update runs for this user first, so the family
                // row queried next and returned already reflects it.
                DBManager.getInstance().getFamilyDB().updateDefaultFamily(getCurrentUserId(), Long.valueOf(familyId));
                listener.onComplete(Util.convertDataFamilyToMap(DBManager.getInstance().getFamilyDB().queryFamilyByFamilyId(
                        Long.valueOf(Long.parseLong(familyId)),
                        getCurrentUserId())));
            }

            @Override
            public void onFailure(MSmartError error) {
                // The error code is passed through Code.getSDKCode. When the result is 3302, the
                // code this class also uses when a family id is not in the user's list, the local
                // family row is deleted before the error is reported.
                if(Code.getSDKCode(error.getErrorCode()).intValue() == 3302){
                    DBManager.getInstance().getFamilyDB().deleteFamily(Long.valueOf(familyId));
                }
                LogUtils.e("MSmartFamilyManagerImpl", "set default family failed : request to set default family failed code = " + error.getErrorCode() + " | msg = " + error.getErrorMsg());
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Lists the current user's families. On success every returned family is cached. If the
     * request fails, the locally stored families are returned, and the listener never receives
     * onError.
     */
    @Override
    public void getFamilyList(final MSmartListListener listener) {
        // Final so that both callbacks can fill it; only one of them runs per request.
        final List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        AsyncClient.post(Urls.command_get_homegroup_list, familyRequest.getFamilyList(), new BaseJsonHttpResponseHandler<HomeListGetResult>(new TypeToken<BaseResult<HomeListGetResult>>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse,
                                  BaseResult<HomeListGetResult> response) {
                List<DataFamily> familyList = new ArrayList<DataFamily>();
                List<HomeListGetResult.Container> listTemp = response.getResult().getList();

                // The returned maps come from getDataFamilyList, while the DB insert below uses
                // the raw containers so that it can read each role and default flag.
                familyList = response.getResult().getDataFamilyList();
                for (HomeListGetResult.Container container : listTemp) {
                    // The role string is parsed as an int, for example "1001", and each family is
                    // inserted with the container's default flag.
                    DBManager.getInstance().getFamilyDB().insertFamily(getCurrentUserId(), Integer.parseInt(container.getRoleId()), container.getDataFamily().getFamilyEntity(), container.getDataFamily().isDefaultFamily());
                }
                for (DataFamily dataFamily : familyList) {
                    list.add(Util.convertDataFamilyToMap(dataFamily));
                }
                listener.onComplete(list);
            }

            // The request failed, so the families stored for the current user are returned. An
            // empty table gives an empty list through onComplete.
            @Override
            public void onFailure(MSmartError error) {
            	List<DataFamily> familyList = new ArrayList<DataFamily>();
            	familyList = DBManager.getInstance().getFamilyDB().queryAllFamilies(getCurrentUserId());
                for (DataFamily dataFamily : familyList) {
                    list.add(Util.convertDataFamilyToMap(dataFamily));
                }
                listener.onComplete(list);

            }
        });
    }

    /**
     * Reads the current user's families only from the local DB, off the main thread, and delivers
     * the maps from onPostExecute on the main thread.
     */
    @Override
    public void getFamilyListFromLocal(final MSmartListListener listener) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                List<DataFamily> familyList = DBManager.getInstance().getFamilyDB().queryAllFamilies(getCurrentUserId());
                for (DataFamily dataFamily : familyList) {
                    list.add(Util.convertDataFamilyToMap(dataFamily));
                }
                return list;
            }

            @Override
            protected void onPostExecute(Object o) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) o;
                super.onPostExecute(list);
                listener.onComplete(list);
            }
        }.execute();
    }

    /**
     * Lists the members of a family as maps with a parent flag. Server data refreshes the local
     * user rows, and a failed request falls back to the stored family-user links.
     */
    @Override
    public void getFamilyMemberList(final String familyId, final MSmartListListener listener) {
        // An empty id is rejected synchronously with 7020.
        if (TextUtils.isEmpty(familyId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "get family member list failed: params is invalid");
            listener.onError(7020, Code.getCodeMessage(7020));
            return;
        }
        final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        AsyncClient.post(Urls.command_get_homegroup_member, familyRequest.getFamilyMemberList(familyId), new BaseJsonHttpResponseHandler<HomeMemberGetResult>(new TypeToken<BaseResult<HomeMemberGetResult>>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse,
                                  BaseResult<HomeMemberGetResult> response) {
                List<HomeMemberGetResult.Container> listTemp = response.getResult().getList();
                for (HomeMemberGetResult.Container container : listTemp) {
                	// The user rows are updated rather than inserted, so members without a local
                	// row get no new one here.
                	DBManager.getInstance().getUserDB().updateUser(container.getUser());
                    // The parent flag comes from the server container for each member.
                    list.add(Util.convertDataUserToMap(new DataUser(container.getUser()), container.isParent()));
                }
                listener.onComplete(list);

            }

            @Override
            public void onFailure(MSmartError error) {
            	 // Offline, each stored link for this family is resolved to its user row, and the
            	 // link supplies the parent flag.
            	 List<DataFamilyUser> listTemp = DBManager.getInstance().getFamilyDB().queryAllFamilyUsersByFamilyId(Long.valueOf(familyId));
                 for (DataFamilyUser familyUser  : listTemp) {
                	 DataUser user = DBManager.getInstance().getUserDB().queryUserByUserId(familyUser.getUserId());
                     list.add(Util.convertDataUserToMap(user, familyUser.isParent()));
                 }
                listener.onComplete(list);

            }
        });

    }

    /**
     * Looks up a family by id on the server and returns it as a map. Nothing is written to the
     * local DB.
     */
    @Override
    public void searchFamilyByFamilyId(String familyId, final MSmartMapListener listener) {
        // 7015 is the shared invalid-argument code for the lookup methods in this class.
        if (TextUtils.isEmpty(familyId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "search family by family id failed: params is invalid");
            listener.onError(7015, Code.getCodeMessage(7015));
            return;
        }
        AsyncClient.post(Urls.command_homegroup_id_search, familyRequest.searchFamilyByFamilyId(familyId),
        		new BaseJsonHttpResponseHandler<HomeGroup<HomeNumberSearch>>(new TypeToken<BaseResult<HomeGroup<HomeNumberSearch>>>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse,
                                  BaseResult<HomeGroup<HomeNumberSearch>> response) {
                // Only id, number, name, description, address, coordinate and creation time are
                // copied; creator details are not part of this map.
                DataFamily dataFamily = new DataFamily();
                dataFamily.setFamilyId(response.getResult().getHomegroup().getId());
                dataFamily.setFamilyNumber(response.getResult().getHomegroup().getNumber());
                dataFamily.setFamilyName(response.getResult().getHomegroup().getName());
                dataFamily.setDescription(response.getResult().getHomegroup().getDes());
                dataFamily.setAddress(response.getResult().getHomegroup().getAddress());
                dataFamily.setCoordinate(response.getResult().getHomegroup().getCoordinate());
                dataFamily.setCreateTime(response.getResult().getHomegroup().getCreateTime());
                listener.onComplete(Util.convertDataFamilyBySearchIdToMap(dataFamily));
            }

            @Override
            public void onFailure(MSmartError error) {
                listener.onError(error.getErrorCode(), error.getErrorMsg());

            }
        });
    }

    /**
     * Looks up a family by its number on the server. Compared with the id search, it also returns
     * the creator's email, mobile and nickname, and it writes nothing locally.
     */
    @Override
    public void searchFamilyByFamilyNumber(String familyNumber, final MSmartMapListener listener) {
        if (TextUtils.isEmpty(familyNumber)) {
            LogUtils.e("MSmartFamilyManagerImpl", "search family by family number failed: params is invalid");
            listener.onError(7015, Code.getCodeMessage(7015));
            return;
        }

        AsyncClient.post(Urls.command_homegroup_number_search, familyRequest.searchFamilyByFamilyNumber(familyNumber),  new BaseJsonHttpResponseHandler<HomeGroup<HomeNumberSearch>> (new TypeToken<BaseResult<HomeGroup<HomeNumberSearch>>>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse,
                                  BaseResult<HomeGroup<HomeNumberSearch>> response) {
                DataFamily dataFamily = new DataFamily();
                dataFamily.setFamilyId(response.getResult().getHomegroup().getId());
                dataFamily.setFamilyNumber(response.getResult().getHomegroup().getNumber());
                dataFamily.setFamilyName(response.getResult().getHomegroup().getName());
                dataFamily.setDescription(response.getResult().getHomegroup().getDes());
                dataFamily.setAddress(response.getResult().getHomegroup().getAddress());
                dataFamily.setCoordinate(response.getResult().getHomegroup().getCoordinate());
                dataFamily.setCreateTime(response.getResult().getHomegroup().getCreateTime());
                // The creator contact fields are copied so that convertDataFamilyBySearchNameToMap
                // can include them.
                dataFamily.setCreateUserEmail(response.getResult().getHomegroup().getCreatorEmail());
                dataFamily.setCreateUserMobile(response.getResult().getHomegroup().getCreatorMobile());
                dataFamily.setCreateUserNickName(response.getResult().getHomegroup().getCreatorNickname());
                listener.onComplete(Util.convertDataFamilyBySearchNameToMap(dataFamily));
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e("MSmartFamilyManagerImpl", "search family by family number failed : code = " + error.getErrorCode() + " | msg = " + error.getErrorMsg());
                listener.onError(error.getErrorCode(), error.getErrorMsg());

            }
        });
    }

    /**
     * Searches families by name on the server and returns one map per result. An empty result list
     * gives an empty list through onComplete.
     */
    public void searchFamilyByFamilyName(String familyName,final MSmartListListener listListener) {
        if (TextUtils.isEmpty(familyName)) {
            LogUtils.e("MSmartFamilyManagerImpl", "search family by family name failed: params is invalid");
            listListener.onError(7015, Code.getCodeMessage(7015));
            return;
        }
        
        AsyncClient.post(Urls.command_homegroup_name_search, familyRequest.searchFamilyByFamilyName(familyName),  new BaseJsonHttpResponseHandler<HomeNameSearch> (new TypeToken<BaseResult<HomeNameSearch>>() {
        }.getType()) {
			
			@Override
			public void onSuccess(String rawJsonResponse,BaseResult<HomeNameSearch> response) {
				List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();
				// Each container is copied field by field, creator details included, into a fresh
				// DataFamily and converted with the same helper as the number search.
				for (HomeNameSearch.Container container : response.getResult().getList()) {
					DataFamily dataFamily = new DataFamily();
	                dataFamily.setFamilyId(container.getId());
	                dataFamily.setFamilyNumber(container.getNumber());
	                dataFamily.setFamilyName(container.getName());
	                dataFamily.setDescription(container.getDes());
	                dataFamily.setAddress(container.getAddress());
	                dataFamily.setCoordinate(container.getCoordinate());
	                dataFamily.setCreateTime(container.getCreateTime());
	                dataFamily.setCreateUserEmail(container.getCreatorEmail());
	                dataFamily.setCreateUserMobile(container.getCreatorMobile());
	                dataFamily.setCreateUserNickName(container.getCreatorNickname());
	                mapList.add(Util.convertDataFamilyBySearchNameToMap(dataFamily));
				}
				listListener.onComplete(mapList);
			}
			
			@Override
			public void onFailure(MSmartError error) {
                LogUtils.e("MSmartFamilyManagerImpl", "search family by family name failed : code = " + error.getErrorCode() + " | msg = " + error.getErrorMsg());
                listListener.onError(error.getErrorCode(), error.getErrorMsg());
				
			}
		});
    }
    
    /**
     * Lists a family's appliances from the server and caches each one under the family id. A
     * failed request falls back to the cached appliances, except for code 3201.
     */
    @Override
    public void getDeviceListByFamilyId(final String familyId, final MSmartListListener listListener) {
        if (TextUtils.isEmpty(familyId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "get family deviceList by family id failed: params is invalid");
            listListener.onError(7015, Code.getCodeMessage(7015));
            return;
        }
        AsyncClient.post(Urls.command_appliance_list_get, deviceRequest.getApplianceListByHomeId(familyId),
                new BaseJsonHttpResponseHandler<ApplianceListGetResult>(new TypeToken<BaseResult<ApplianceListGetResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse,
                                          BaseResult<ApplianceListGetResult> response) {
                        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
                        for (DataDevice dataDevice : response.getResult().getList()) {
                            // Every returned appliance is inserted locally with its activation
                            // flag before the list is handed to the listener.
                            DBManager.getInstance().getDeviceDB().insertDevice(Long.parseLong(familyId), dataDevice.getDeviceEntity(), dataDevice.isActivated());
                            mapList.add(Util.convertDataDeviceToMap(dataDevice, true));

                        }
                        listListener.onComplete(mapList);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        // Error 3201 is passed to the listener. Any other failure is answered with
                        // the cached appliances for this family through onComplete.
                        if (error.getErrorCode() == 3201) {
                            LogUtils.e("MSmartFamilyManagerImpl", "get family deviceList by family id failed: code = " + error.getErrorCode() + " | msg = " + error.getErrorMsg());
                            listListener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                        else{
                            List<DataDevice> deviceList = DBManager.getInstance().getDeviceDB().queryAllDevicesByFamilyId(Long.valueOf(familyId));
                            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                            for (DataDevice device : deviceList) {
                                list.add(Util.convertDataDeviceToMap(device, true));
                            }
                            listListener.onComplete(list);

                        }
                    }
                });

    }
    
    /**
     * Reads a family's appliances only from the local DB, off the main thread, and delivers the
     * maps on the main thread.
     */
    @Override
    public void getDeviceListByFamilyIdFromLocal(final String familyId, final MSmartListListener listListener) {
        if (TextUtils.isEmpty(familyId)) {
            LogUtils.e("MSmartFamilyManagerImpl", "get family deviceList by family id from local failed: params is invalid");
            listListener.onError(7015, Code.getCodeMessage(7015));
            return;
        }
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                List<DataDevice> deviceList = DBManager.getInstance().getDeviceDB().queryAllDevicesByFamilyId(Long.valueOf(familyId));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (DataDevice device : deviceList) {
                    list.add(Util.convertDataDeviceToMap(device, true));
                }
                return list;
            }

            @Override
            protected void onPostExecute(Object o) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) o;
                super.onPostExecute(list);
                listListener.onComplete(list);
            }
        }.execute();
    }
    
    /**
     * Returns the user id stored in shared preferences, or DataUser.INVALID_USER_ID when none is
     * stored. The stored value must be a Long for the cast to succeed.
     */
    final Long getCurrentUserId() {
        return (Long) SharedPreferencesUtils.getParam(appContext, Const.SP_KEY_USER_ID, DataUser.INVALID_USER_ID);
    }

    /**
     * Only clears the initialized flag. The request builders, context and SDK reference stay in
     * place, and tasks or requests already started are not cancelled.
     */
    @Override
    public void release() {
        initialized = false;
        LogUtils.i("MSmartFamilyManagerImpl", "release success");
    }
}
