/*
 * Declares a Retrofit interface in which each abstract method describes one HTTP request to the
 * app's REST backend. Retrofit generates the implementation, so a caller gets a Call that sends
 * nothing until it is executed or enqueued, and each Call can run only once unless cloned.
 * Relative paths resolve against the base URL of the Retrofit instance that creates this service,
 * while paths starting with "/" resolve against the host root instead. Several methods take a
 * server-supplied href with encoded=true, so a link returned in one response can be requested
 * verbatim by a later call. Typed results are decoded by the configured converter; ResponseBody
 * results hand back the raw stream, which the caller must close.
 */
package solderel.topya.api;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.ChallengeCreateModel;
import solderel.topya.Model.ChallengeModel;
import solderel.topya.Model.Coach;
import solderel.topya.Model.CoachModel;
import solderel.topya.Model.CoachesToInviteModel;
import solderel.topya.Model.CountryModel;
import solderel.topya.Model.FansOfModel;
import solderel.topya.Model.FeedItem;
import solderel.topya.Model.FreeStyleJoinModel;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.Model.HighLightsSkils;
import solderel.topya.Model.HomeBannerModel;
import solderel.topya.Model.InviteCodeModel;
import solderel.topya.Model.NotificationModel;
import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.Model.PlayerFansSearch;
import solderel.topya.Model.PlayerHighlightsChallenge;
import solderel.topya.Model.PlayerLeaderBoardItem;
import solderel.topya.Model.PlayerRegisterCreate;
import solderel.topya.Model.ProductsAvailableModel;
import solderel.topya.Model.ProductsModel;
import solderel.topya.Model.SkillClass;
import solderel.topya.Model.SkillUpdate;
import solderel.topya.Model.SponsorInvite;
import solderel.topya.Model.TeamMemberModel;
import solderel.topya.Model.Token;
import solderel.topya.Model.UploadStatusModel;
import solderel.topya.Model.User;
import solderel.topya.Model.UserSponsorModel;
import solderel.topya.Model.VimeoModel;
import solderel.topya.Model.VoteChallengesModel;
import solderel.topya.Model.VoteModel;
import solderel.topya.data.CoachRegisterCreate;
import solderel.topya.data.PlayerUpdateModel;
import solderel.topya.data.UserRef;
import solderel.topya.utils.ReceiptType;

/**
 * API service
 */
public interface ApiService {

    /**
     * Uses the literal "Me" segment, so unlike userInfo it needs no id from the caller.
     */
    @GET("v2/Users/Me/Detail")
    Call<User> userDetail();

    /**
     * Retrofit throws IllegalArgumentException when building the request if id is null, and
     * percent-encodes the value, so it must be a single segment rather than an href containing
     * slashes.
     */
    @GET("v2/Users/{id}/Detail")
    Call<User> userInfo(@Path("id") String id);

    @POST("v2/Account/Logout")
    Call<ResponseBody> logOut();

    /**
     * The value is sent as application/x-www-form-urlencoded under the key EmailOrUsername.
     */
    @FormUrlEncoded
    @POST("v2/Account/Password/Forgot")
    Call<ResponseBody> forgotPassword(@Field("EmailOrUsername") String usernameOrEmail);

    /**
     * The three registration methods send the same PlayerRegisterCreate body and differ only in
     * the path segment that picks the role.
     */
    @POST("v2/Account/Player/Register")
    Call<ResponseBody> registerPlayer(@Body PlayerRegisterCreate playerModel);

    @POST("v2/Account/Sponsor/Register")
    Call<ResponseBody> registerParent(@Body PlayerRegisterCreate playerModel);

    @POST("v2/Account/Coach/Register")
    Call<ResponseBody> registerCoach(@Body PlayerRegisterCreate playerModel);

    @GET("v2/Account/Invitation/{code}")
    Call<InviteCodeModel> getInfoFromCode(@Path("code") String code);

    /**
     * The query string is fixed in the template, so every call sends the same top value.
     */
    @GET("v2/Countries?top=500")
    Call<CountryModel> countries();

    @GET("v2/Organizations")
    Call<CountryModel> organization(@Query("filter.name.contains") String searchString);

    @GET("v2/Organizations?top=30")
    Call<CountryModel> organizations();

    @POST("v2/Users/{id}/Sponsor/Players")
    Call<ResponseBody> parentAddPlayerMethod(@Path("id") String id,
                                      @Body PlayerUpdateModel updateModel);

    /**
     * Overloads registerCoach by body type: passing a CoachRegisterCreate picks this version,
     * which posts to the same path but decodes the reply as UserRef instead of returning raw
     * bytes.
     */
    @POST("v2/Account/Coach/Register")
    Call<UserRef> registerCoach(@Body CoachRegisterCreate coach);

    @POST("v2/Users/{user}/Invitation/{code}")
    Call<ResponseBody> saveInvitation(@Path("user") String subject,
                                      @Path("code") String code);

    /**
     * Content-Type and Content-Length are set explicitly from the arguments, with the long written
     * out as its decimal string.
     */
    @POST("v2/Users/{id}/Avatar")
    Call<ResponseBody> uploadImage(@Header("Content-Type") String contentType,
                                   @Header("Content-Length") long contentLength,
                                   @Path("id") String id,
                                   @Body RequestBody file);

    @GET("v2/Users/{id}/Coach")
    Call<Coach> getCoach(@Path("id") String coach);

    @GET("v2/Users/Me/Coach")
    Call<Coach> getMyCoach();

    /**
     * The leading slash makes this path resolve against the host root rather than against any path
     * in the base URL.
     */
    @GET("/v2/VirtualCoaches")
    Call<CoachModel> playerCoachModel();

    //region player / sponsor

    @PUT("v2/Users/{id}/Player/Profile")
    Call<ResponseBody> updatePlayerMethod(@Path("id") String id,
                                          @Body PlayerUpdateModel updateModel);

    /**
     * Sends the player-style update model to the coach profile path.
     */
    @PUT("v2/Users/{id}/Coach/Profile")
    Call<ResponseBody> updateCoachMethod(@Path("id") String id,
                                          @Body PlayerUpdateModel updateModel);

    /**
     * Builds exactly the same PUT as updateCoachMethod; only the method name and parameter name
     * differ.
     */
    @PUT("v2/Users/{id}/Coach/Profile")
    Call<ResponseBody> updateCoach(@Path("id") String id,
                                         @Body PlayerUpdateModel coach);

    @PUT("v2/Users/{id}/Sponsor/Profile")
    Call<ResponseBody> updateSponsorMethod(@Path("id") String id,
                                           @Body PlayerUpdateModel updateModel);

    /**
     * Both ids are required path segments, and either being null fails request building.
     */
    @PUT("v2/Users/{id}/Sponsor/Players/{playerId}")
    Call<ResponseBody> updateKidMethod(@Path("id") String id,
                                        @Path("playerId") String playerId,
                                        @Body PlayerUpdateModel updateModel);


    //endregion

    //region fans
    @GET("v2/Fans/Of/Me")
    Call<FansOfModel> myFans();

    /**
     * Takes no arguments.
     */
    @GET("v2/Fans/Of/Players")
    Call<FansOfModel> fansOf();

    @GET("v2/Fans/Of/{id}")
    Call<FansOfModel> playerFansOfUser(@Path("id") String href);

    /**
     * Adding a fan posts to the Request resource, while removeFan deletes from the Player
     * resource, so the two paths are not symmetric.
     */
    @POST("v2/Fans/Request/{id}")
    Call<ResponseBody> addFan(@Path("id") String userFanHref);

    @DELETE("v2/Fans/Player/{id}")
    Call<ResponseBody> removeFan(@Path("id") String userFanHref);

    /**
     * Retrofit drops null form fields, so passing null for team sends only the name filter.
     */
    @FormUrlEncoded
    @POST("v2/Fans/Search/Players")
    Call<PlayerFansSearch> searchFans(@Field("filter.name.contains") String name,
                                      @Field("filter.teamname.contains") String team);

    //endregion

    //region highlights

    @GET("v2/Users/{id}/Player/Highlights/Challenges")
    Call<PlayerHighlightsChallenge> playerHighLightsChallenges(@Path("id") String id);

    /**
     * The boolean is written into the form as "true" or "false".
     */
    @FormUrlEncoded
    @PUT("v2/Users/{userId}/Player/Highlights/{id}")
    Call<ResponseBody> isViewableToFans(@Path("userId") String userId,
                                        @Path("id") String videoId,
                                        @Field("isViewableToFans") boolean isSePublico);

    @PUT("v2/Users/{userId}/Player/Highlights/{id}/HighFive")
    Call<ResponseBody> highFive(@Path("userId") String userId,
                                @Path("id") String videoId);

    /**
     * Like highFive, this sends an empty-bodied PUT and differs only in the final segment.
     */
    @PUT("v2/Users/{userId}/Player/Highlights/{id}/View")
    Call<ResponseBody> viewVideo(@Path("userId") String userId,
                                @Path("id") String videoId);


    /**
     * The path id is percent-encoded as one segment.
     */
    @GET("v2/Users/{id}/Player/Highlights/Skills")
    Call<HighLightsSkils> playerHighLightsSkils(@Path("id") String id);

    /**
     * Takes no filter, so any age grouping is decided by the server.
     */
    @GET("v2/Feeds/Leaderboard/Age")
    Call<PlayerLeaderBoardItem> playerLeaderBoard();

    //endregion

    //region paths

    @GET("v2/Users/{id}/Player/Paths")
    Call<PathSkillsModel> kidSkillPaths(@Path("id") String kidId);

    /**
     * The InProgress, Featured and Completed variants share one response model and differ only in
     * the last path segment.
     */
    @GET("v2/Users/{id}/Player/Paths/InProgress")
    Call<PathSkillsModel> playerPathYourSkillsInProgress(@Path("id") String userHref);

    @GET("v2/Users/{id}/Player/Paths/Featured")
    Call<PathSkillsModel> playerPathYourSkillsFeatured(@Path("id") String userHref);

    @GET("v2/Users/{id}/Player/Paths/Completed")
    Call<PathSkillsModel> playerPathYourSkillsCompleted(@Path("id") String userHref);

    //endregion

    //region header menu

    @GET("v2/Notifications/Unread")
    Call<NotificationModel> getUnreadNotifications();

    /**
     * With encoded=true the href is inserted without escaping, so slashes in a server-relative
     * link stay path separators; readNotification, putMethod and callPutMethod build the same
     * request and differ only in name and return type.
     */
    @PUT("{href}")
    Call<ResponseBody> readNotification(@Path(value = "href", encoded = true) String href);

    @PUT("{fanUrl}")
    Call<ResponseBody> putMethod(@Path(value = "fanUrl", encoded = true) String href);

    /**
     * Call<Object> leaves the runtime result type to the converter, so callers must inspect what
     * they get back.
     */
    @GET("{nextHref}")
    Call<Object> nextHref(@Path(value = "nextHref", encoded = true) String nextHref);

    @POST("{requestMethod}")
    Call<Object> postMethod(@Path(value = "requestMethod", encoded = true) String href);

    @PUT("{href}")
    Call<Object> callPutMethod(@Path(value = "href", encoded = true) String href);

    /**
     * updateSkill and updateSkillPath send identical requests; the href alone decides which
     * resource is changed.
     */
    @PUT("{href}")
    Call<ResponseBody> updateSkill(@Path(value = "href", encoded = true) String skillRef, @Body SkillUpdate modelUpdate);

    @PUT("{href}")
    Call<ResponseBody> updateSkillPath(@Path(value = "href", encoded = true) String pathSkillRef, @Body SkillUpdate modelUpdate);

    /**
     * The fixed suffix is appended to the unescaped href, so a skill href becomes that href
     * followed by "/Publication".
     */
    @POST("{href}/Publication")
    Call<ResponseBody> sentSkillForPublication(@Path(value = "href", encoded = true) String skillRef);

    /**
     * Same pattern as sentSkillForPublication, with the "/Approval" suffix.
     */
    @POST("{href}/Approval")
    Call<ResponseBody> sentSkillForApproval(@Path(value = "href", encoded = true) String skillRef);

    /**
     * Name and Description go as form fields; a null description is omitted rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("v2/Paths/{pathId}/Skills")
    Call<SkillClass> createNewSkillInPath(@Path("pathId") String pathId,
                                          @Field("Name") String name,
                                          @Field("Description") String descriptoin);

    @FormUrlEncoded
    @POST("v2/Paths")
    Call<PathSkillsItem> createNewSkillsPath(@Field("Name") String name);

    /**
     * A null HomeTeamHref is dropped from the form, so the challenge is created without a home
     * team field.
     */
    @FormUrlEncoded
    @POST("v2/Users/Me/Player/Challenges")
    Call<ChallengeCreateModel> playerFreestyleCreate(@Field("Name") String challengeName,
                                                     @Field("Description") String descriptoin,
                                                     @Field("HomeTeamHref") String homeTeamHref);

    /**
     * The filter is appended directly after "Vote" with no separator and percent-encoded, so
     * passing "X" requests v2/Challenges/VoteX.
     */
    @GET("v2/Challenges/Vote{filter}")
    Call<VoteChallengesModel> playerVoteChallengeModel(@Path("filter") String filter);

    @GET("v2/Users/Me/Player/Challenges/Open")
    Call<FreeStyleJoinModel> playerFreestyleJoin();

    /**
     * A null status omits filter.TeamStatus, but the primitive count is always sent; for example 3
     * adds filter.numberOfMembers.equal=3.
     */
    @GET("/v2/Users/Me/Player/Challenges/Teams")
    Call<FreeStyleMyTeamModel> playerFreestyleMyTeam(@Query("filter.TeamStatus") String status,
                                                     @Query("filter.numberOfMembers.equal") int count);

    /**
     * Same root-relative path as the filtered overload, sent with no query parameters.
     */
    @GET("/v2/Users/Me/Player/Challenges/Teams")
    Call<FreeStyleMyTeamModel> playerFreestyleMyTeams();

    @FormUrlEncoded
    @POST("v2/Users/Me/Player/Challenges/Teams")
    Call<FreeStyleMyTeamItems> playerFreestyleCreateTeam(@Field("TeamName") String teamName);

    /**
     * Without an explicit header, OkHttp takes Content-Type from the RequestBody's own media type.
     */
    @POST("v2/Challenges/Teams/{id}/Logo")
    Call<ResponseBody> playerFreestyleCreateTeamLogo(@Path("id") String id,
                                                     @Body RequestBody file);

    /**
     * The whole list is serialized as one request body by the converter.
     */
    @POST("v2/Challenges/Teams/{id}/Members")
    Call<ResponseBody> playerFreestyleCreateTeamMember(@Path("id") String id,
                                                       @Body ArrayList<TeamMemberModel> users);

    /**
     * The posted team model is the same type that is decoded from the response.
     */
    @POST("v2/Organizations/Teams")
    Call<FreeStyleMyTeamItems> createteamForCoachOrAdmin(@Body FreeStyleMyTeamItems coachTeam);


    /**
     * Coaches are added with PUT while members are added with POST on a sibling path.
     */
    @PUT("v2/Organizations/Teams/{id}/Coaches")
    Call<ResponseBody> addCoachesToTeam(@Path("id") String id,
                                        @Body ArrayList<TeamMemberModel> users);

    @POST("v2/Organizations/Teams/{id}/Members")
    Call<ResponseBody> addMembertoTeam(@Path("id") String id,
                                       @Body ArrayList<TeamMemberModel> members);

    @HTTP(method = "DELETE", path = "v2/Organizations/Teams/{id}/Coaches", hasBody = true)
    Call<ResponseBody> deleteCoachesFromTeam(@Path("id") String id,
                                             @Body TeamMemberModel user);

    @HTTP(method = "DELETE", path = "v2/Organizations/Teams/{id}/Members", hasBody = true)
    Call<ResponseBody> deleteMember(@Path("id") String id,
                                    @Body ArrayList<TeamMemberModel> members);

    @GET("v2/Organizations/Teams/{id}")
    Call<FreeStyleMyTeamItems> coachGetTeam(@Path("id") String id);

    @PUT("v2/Organizations/Teams/{id}")
    Call<ResponseBody> coachUpdateTeam(@Path("id") String id,
                                       @Body FreeStyleMyTeamItems coachTeam);

    /**
     * Either filter may be null, and Retrofit then leaves it out of the query.
     */
    @GET("v2/Users")
    Call<CoachesToInviteModel> getChoacesForInvite(@Query("filter.Role") String role,
                                                           @Query("filter.OrganizationHref") String orgHref);

    /**
     * The boolean is always sent as filter.myteams=true or false.
     */
    @GET("v2/Organizations/Teams")
    Call<FreeStyleMyTeamModel> coachMyTeams(@Query("filter.myteams") boolean myteams);

    /**
     * Returns raw bytes, leaving parsing to the caller.
     */
    @GET("v2/Organizations/Teams/Ages")
    Call<ResponseBody> getTeamAges();

    @GET("v2/Paths/Editable")
    Call<PathSkillsModel> coachSkillsStatus(@Query("filter.status") String status);

    @GET("v2/Paths/{id}/Teams")
    Call<FreeStyleMyTeamModel> coachGetPathTeams(@Path("id") String skillPathId);

    /**
     * The PUT sends the full team list and decodes the reply as a team model.
     */
    @PUT("v2/Paths/{id}/Teams")
    Call<FreeStyleMyTeamModel> coachUpdatePathTeams(@Path("id") String skillPathId, @Body ArrayList<FreeStyleMyTeamItems> list);

    @GET("v2/Paths/Skills/Nominated")
    Call<VoteModel> playerVoteTopSkill();

    @GET("v2/Feeds/Activity")
    Call<FeedItem> feedsActivity();

    /**
     * With a null username this sends the same request as feedsActivity.
     */
    @GET("v2/Feeds/Activity")
    Call<FeedItem> feedsActivityForUser(@Query("filter.username") String filter);

    @GET("v2/Feeds/Fan/Of")
    Call<FeedItem> feedsFanOf();

    /**
     * The POST carries an empty body, and the result type is left to the converter.
     */
    @POST("v2/Users/Me/Player/Challenges/{id}/Respond")
    Call<Object> informForUploadingVideoFreestyle(@Path("id") String id);

    /**
     * Both booleans are primitives and always sent; only a null username is omitted.
     */
    @GET("v2/Challenges")
    Call<ChallengeModel> parentFreestyleMyFreestyle(@Query("filter.myplayers") boolean myplayers,
                                                    @Query("filter.joined") boolean filter,
                                                    @Query("filter.username") String userHref);

    /**
     * A null status drops filter.status, so the server receives only the username filter.
     */
    @GET("v2/Challenges")
    Call<FreeStyleJoinModel> playerChallengesOfUser(@Query("filter.username") String userHref, @Query("filter.status") String status);
    @GET("v2/Users/Me/Player/Challenges/Joined")
    Call<ChallengeModel> playerFreestyleMyFreestyle();

    /**
     * Root-relative path with one form field naming the team that joins.
     */
    @FormUrlEncoded
    @POST("/v2/Users/Me/Player/Challenges/{id}/Join")
    Call<ResponseBody> joinChallenge(@Path("id") String id,
                                     @Field("AwayTeamHref") String awayTeamHref);

    /**
     * The SponsorInvite body is serialized by the configured converter and sent with PUT.
     */
    @PUT("v2/Users/{id}/Player/Sponsor/Invitations")
    Call<ResponseBody> inviteSponsor(@Path("id") String playerId,
                                     @Body SponsorInvite sponsorInvite);

    /**
     * The new status is sent as the form field Status.
     */
    @FormUrlEncoded
    @PUT("v2/Users/{id}/Status")
    Call<ResponseBody> playerStatus(@Path("id") String id,
                                    @Field("Status") String status);

    @GET("v2/Users/Me/Sponsor")
    Call<UserSponsorModel> userSponsorDetail();

    /**
     * Root-relative path; the POST carries an empty body.
     */
    @POST("/v2/Users/Me/Player/Challenges/{id}/Done")
    Call<ResponseBody> doneChallenge(@Path("id") String id);

    /**
     * The path placeholder is named hrefId, but the value is percent-encoded, so only a bare id
     * fits.
     */
    @GET("v2/Users/Me/Player/Challenges/{hrefId}")
    Call<ChallengeClass> getChallengewithId(@Path("hrefId") String id);

    /**
     * The generic delete, post and deleteMethod helpers take an unescaped server-relative href and
     * add nothing to it.
     */
    @DELETE("{requestMethod}")
    Call<ResponseBody> deleteRequestMethod(@Path(value = "requestMethod", encoded = true) String userHref);

    @POST("{requestMethod}")
    Call<ResponseBody> postRequestMethod(@Path(value = "requestMethod", encoded = true) String userHref);

    /**
     * Renames a challenge team through the TeamName form field.
     */
    @FormUrlEncoded
    @PUT("v2/Challenges/Teams/{id}")
    Call<ResponseBody> updateTeamName(@Path("id") String id,
                                      @Field("TeamName") String teamName);

    /**
     * Identical in form to deleteRequestMethod; only the names differ.
     */
    @DELETE("{fanUrl}")
    Call<ResponseBody> deleteMethod(@Path(value = "fanUrl", encoded = true) String teamHref);

    /**
     * The MediaType header is written via its string form, and Content-Length is set from the
     * argument.
     */
    @PUT("v2/Content/{tokenId}")
    Call<UploadStatusModel> uploadVideo(@Header("Content-Type") MediaType contentType,
                                        @Header("Content-Length") long contentLength,
                                        @Path("tokenId") String tokenId,
                                        @Body RequestBody file);

    /**
     * Content-Range uses the HTTP form "bytes first-last/total"; for example "bytes
     * 1000-1999/5000" declares 1000 bytes starting at offset 1000, so Content-Length and the body
     * should match that span.
     */
    @PUT("v2/Content/{tokenId}")
    Call<UploadStatusModel> resumeUploadVideo(@Header("Content-Type") MediaType contentType,
                                        @Header("Content-Length") long contentLength,
                                        @Header("Content-Range") String contentRange,
                                        @Path("tokenId") String tokenId,
                                        @Body RequestBody file);

    /**
     * A GET on the same content path as the upload returns its status; the value is escaped as one
     * segment.
     */
    @GET("v2/Content/{tokenId}")
    Call<UploadStatusModel> uploadVideoStatus(@Path("tokenId") String href);

    /**
     * Posts the standard OAuth 2.0 token form fields for a username and password grant to the
     * relative Token path.
     */
    @FormUrlEncoded
    @POST("Token")
    Call<Token> Token(@Field("username") String username,
                      @Field("password") String password,
                      @Field("grant_type") String grantType,
                      @Field("client_id") String clientId);

    /**
     * Sends only grant_type and client_id, with no user credentials.
     */
    @FormUrlEncoded
    @POST("Token")
    Call<Token> TokenClient(@Field("grant_type") String grantType,
                      @Field("client_id") String clientId);

    /**
     * Exchanges a refresh token for a new Token using the same endpoint.
     */
    @FormUrlEncoded
    @POST("Token")
    Call<Token> refreshToken(@Field("grant_type") String grantType,
                             @Field("refresh_token") String refreshToken,
                             @Field("client_id") String clientId);


    @GET("v2/Products/Purchased")
    Call<ProductsModel> productsPurchased();

    /**
     * Uses the lower-case key filter.featured, while the overloads below use capitalised keys.
     */
    @GET("v2/Products/Available")
    Call<ProductsAvailableModel> productsAvailable(@Query("filter.featured") boolean filterfalse);

    /**
     * Java picks this overload for a boolean argument, which queries ByProvider with
     * Filter.Featured.
     */
    @GET("v2/Products/ByProvider")
    Call<ProductsAvailableModel> productsAvailableFeatured(@Query("Filter.Featured") boolean filterfalse);

    /**
     * A String argument, or a null literal, picks this overload; with null Retrofit omits
     * Filter.PartnerHref.
     */
    @GET("v2/Products/Available")
    Call<ProductsAvailableModel> productsAvailableFeatured(@Query("Filter.PartnerHref") String partnerHref);

    /**
     * Each path value is written with its toString form, including the ReceiptType; the receipt
     * string body is encoded by the converter.
     */
    @POST("v2/Orders/Purchase/{productId}/For/{forUserId}/From/{receiptType}")
    Call<ResponseBody> purchaseOrder(@Path("productId") String productId,
                                     @Path("forUserId") String forUserId,
                                     @Path("receiptType") ReceiptType from,
                                     @Body String base64EncodedReceipt);

    /**
     * The product href is escaped as a single segment before "/Related".
     */
    @GET("v2/Products/{id}/Related")
    Call<ProductsAvailableModel> getProductsRelated(@Path("id") String productHref);

    /**
     * Takes no parameters.
     */
    @GET("v2/Feeds/Promoted/HomeBanner")
    Call<HomeBannerModel> homeBannerModel();

    /**
     * The href is percent-encoded as one segment before the fixed "/config" suffix.
     */
    @GET("{href}/config")
    Call<VimeoModel> getVimeoTopya(@Path("href") String vimeoHref);

    /**
     * Returns the raw order body for the caller to parse.
     */
    @GET("v2/Orders/{id}")
    Call<ResponseBody> getOrders(@Path("id") String href);


    //endregion
}
