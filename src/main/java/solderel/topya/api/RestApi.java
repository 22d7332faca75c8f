/*
 * Wraps a Retrofit ApiService so screens get ready-made Call objects for the app's REST backend
 * and for a Vimeo player endpoint. request() reads the saved token and locale from
 * PreferencesManager and refreshes an expired token synchronously, storing the new one. It then
 * builds an OkHttpClient whose LoggingInterceptor carries that token and locale. Most public
 * methods call request() and forward their arguments to one ApiService method, returning the Call
 * unexecuted so the caller decides how to run it. Because request() runs on every such call, each
 * one re-reads preferences and builds a new client and Retrofit instance.
 */
package solderel.topya.api;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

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
import solderel.topya.R;
import solderel.topya.data.CoachRegisterCreate;
import solderel.topya.data.PlayerUpdateModel;
import solderel.topya.data.UserRef;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.CheckConnection;
import solderel.topya.utils.LoggingInterceptor;
import solderel.topya.utils.ReceiptType;

public class RestApi {
    /**
     * The only state held; it is the Context for PreferencesManager, LoggingInterceptor, toasts,
     * string resources and the connectivity check.
     */
    private Activity activity;
    /**
     * Base URL used only by requestVimeo, which serves getVimeoModel.
     */
    private static final String URL2 = "https://player.vimeo.com/video/" ;

    /**
     * Base URL for every ApiService built by request() and requestToken.
     */
    private static final String URL = "https://api.example/";

    /**
     * The base URL to use: the default given, unless the system property "topya.server" (a URL
     * ending in "/") points the app at another server, which then serves the path given too.
     */
    private static String baseUrl(String defaultUrl, String path) {
        String server = System.getProperty("topya.server");
        return server == null ? defaultUrl : server + path;
    }

    public RestApi(final Activity activity){
        this.activity = activity;
    }

    /**
     * Picks the token to send by its state (absent, valid or expired) and returns an ApiService
     * bound to it; it never returns null, thanks to the fallback at the end.
     */
    public ApiService request(){
        // Null here means no service has been built yet; the fallback after the branches relies on
        // this.
        ApiService service = null;
        final Token token = PreferencesManager.getInstance(activity).getToken();
        final String locale = PreferencesManager.getInstance(activity).getLocale();

        // With no saved token the interceptor is handed null. getToken and clientToken reach the
        // server through this path when nothing is stored yet.
        if(token == null){
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LoggingInterceptor(activity, token, locale))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl(URL, ""))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();


            service = retrofit.create(ApiService.class);

        }else if (!token.isExpired(activity)){

                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(new LoggingInterceptor(activity, token, locale))
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl(URL, ""))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();


                service = retrofit.create(ApiService.class);

        }else{
            // Token expired: refresh it synchronously before building the client
            try {
                // refreshToken builds its service through requestToken with the old token, not
                // through request(). Going through request() would land in this same expired
                // branch again and recurse without end. The execute() call blocks until the server
                // answers.
                Response<Token> res = refreshToken(token, locale).execute();
                // Only an exact 200 counts as success; any other code, such as 401, leaves service
                // null and falls through to the fallback below.
                if (res.code() == 200) {
                    Token tokenTemp = res.body();
                    Log.d("comp", "token refreshed");
                    // Saving the refreshed token means the next request() finds it unexpired and
                    // skips another refresh.
                    PreferencesManager.getInstance(activity).addToken(tokenTemp);

                    OkHttpClient client = new OkHttpClient.Builder()
                            .addInterceptor(new LoggingInterceptor(activity, tokenTemp, locale))
                            .build();

                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl(URL, ""))
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(client)
                            .build();

                    service = retrofit.create(ApiService.class);


                } else if (res.code() == 400) {
                    // The error body is read as JSON; a non-JSON body throws JSONException, which
                    // is caught below and ends in the fallback.
                    JSONObject obj = new JSONObject(res.errorBody().string());
                    // When the server gives an error_description it is shown verbatim; otherwise
                    // the app's generic error string is shown.
                    if (obj.has("error_description")) {
                        Toast.makeText(activity, obj.getString("error_description"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // When the refresh answers anything but 200 or throws IOException or JSONException, the
        // service is built with the expired token so the call itself reports the error.
        // Only a 400 reply shows a toast.
        if (service == null) {
            // Reuses the stored, expired token; requestToken does no expiry check of its own.
            service = requestToken(token, locale);
        }
        return service;
    }

    /**
     * Builds an ApiService bound to exactly the token and locale given, without reading
     * preferences or checking expiry. refreshToken and the fallback in request() use it so they
     * never re-enter request().
     */
    public ApiService requestToken(Token token, String locale){

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LoggingInterceptor(activity, token, locale))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl(URL, ""))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();

            ApiService service = retrofit.create(ApiService.class);

        return service;
    }

    /**
     * Reads the stored token and locale like request(), but never checks expiry or refreshes, so
     * an expired token is sent unchanged.
     */
    public ApiService requestVimeo(){
        Token token = PreferencesManager.getInstance(activity).getToken();
        String locale = PreferencesManager.getInstance(activity).getLocale();

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LoggingInterceptor(activity, token, locale))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl(URL2, "vimeo/video/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();

            ApiService service = retrofit.create(ApiService.class);

        return service;
    }

    /**
     * Sends the username and password with grant type "password" and an empty string as the last
     * argument.
     */
    public Call<Token> getToken(String username, String password){
        return request().Token(username, password, "password" ,"");
    }

    /**
     * Same token endpoint family, but with grant type "client_credentials" and no user
     * credentials.
     */
    public Call<Token> clientToken() {
        return request().TokenClient("client_credentials", "");
    }

    /**
     * token must be non-null, since its refresh_token is read. request() calls this only in its
     * expired-token branch, where token is known to be set.
     */
    public Call<Token> refreshToken(Token token, String locale){
        return requestToken(token,locale).refreshToken("refresh_token",token.refresh_token ,"");
    }

    public Call<User> getUserDetail() {
        return request().userDetail();
    }

    public Call<UserSponsorModel> getUserSponsorDetail(){
       return  request().userSponsorDetail();
    }

    public Call<HighLightsSkils> getPlayerHighLights(String id){
        return request().playerHighLightsSkils(id);
    }

    /**
     * Sends the full next-page link as given and leaves the body undecoded as a plain Object, so
     * the caller must map it.
     */
    public Call<Object> getNextHref(String nextHref){
      return  request().nextHref(nextHref);
    }

    public Call<ProductsModel> getproductsPurchased(){
        return request().productsPurchased();
    }

    /**
     * true goes to productsAvailableFeatured(true), false to productsAvailable(false); the flag is
     * still forwarded on both paths.
     */
    public Call<ProductsAvailableModel> getproductsAvailable(boolean featured){
        if(featured){
            return request().productsAvailableFeatured(featured);
        }else{
            return request().productsAvailable(featured);
        }
    }

    /**
     * Overload taking a text filter; it uses the featured endpoint with the filter string in place
     * of the boolean.
     */
    public Call<ProductsAvailableModel> getproductsAvailable(String filter){
        return request().productsAvailableFeatured(filter);
    }

    public Call<PlayerHighlightsChallenge> getPlayerHighLightChallenges(String id){
        return request().playerHighLightsChallenges(id);
    }

    /**
     * Runs the callback at once only when the connectivity check returns true; the same callback
     * is also handed to the check.
     */
    public void checkInternet(Runnable callback) {
        if(CheckConnection.CheckInternetConnectivity(activity,true, callback)){
                callback.run();
        }
    }

    public Call<FansOfModel> getFansOf(){
        return request().fansOf();
    }
    public Call<FansOfModel> getMyFans(){
        return request().myFans();
    }

    public Call<PlayerFansSearch> getSearchedFans(String name, String teamName){
        return request().searchFans(name, teamName);
    }


    public Call<FeedItem> getFeedsOfFans(){
        return request().feedsFanOf();
    }


    public Call<FeedItem> getFeedsActivity(){
        return request().feedsActivity();
    }

    public Call<FeedItem> getFeedsActivityForUser(String userName){
        return  request().feedsActivityForUser(userName);
    }


    public Call<PlayerLeaderBoardItem> getplayerLeaderBoardItem(){
        return request().playerLeaderBoard();
    }


    public Call<PathSkillsModel> getPlayerPathYourSkillsInProgress(String id){
        return request().playerPathYourSkillsInProgress(id);
    }

    public Call<PathSkillsModel> getCoachSkillsStatus(String status){
        return request().coachSkillsStatus(status);
    }

    public Call<PathSkillsModel> getPlayerPathYourSkillsFeatured(String id){
        return request().playerPathYourSkillsFeatured(id);
    }

    public Call<PathSkillsModel> getPlayerPathYourSkillsCompleted(String id){
        return request().playerPathYourSkillsCompleted(id);
    }

    public Call<VoteModel> getPlayerVoteTopSkill(){
        return request().playerVoteTopSkill();
    }


    public Call<FreeStyleJoinModel> getFreeStyleJoinObject() {
        return request().playerFreestyleJoin();
    }

    /**
     * 0 asks for all of the player's teams. Any other number asks for teams in state
     * "ReadyToCompete" with that number, e.g. 3 gives playerFreestyleMyTeam("ReadyToCompete", 3).
     */
    public Call<FreeStyleMyTeamModel> getFreeStyleMyTeamObject(int number) {
        if(number == 0){
            return request().playerFreestyleMyTeams();
        }else  {
            return request().playerFreestyleMyTeam("ReadyToCompete",number);
        }
    }

    public Call<FreeStyleMyTeamModel> getCoachMyTeams() {
        // Always passes true as the single flag.
        return request().coachMyTeams(true);
    }

    public Call<ChallengeModel> getFreeStyleMyFreestyleObject() {
        return request().playerFreestyleMyFreestyle();
    }

    public Call<ChallengeModel> getFreeStyleMyFreestyleObjectForParent(String username) {
        // Passes two fixed true flags together with the child's username.
        return request().parentFreestyleMyFreestyle(true,true,username);
    }

    public Call<FansOfModel> getFansOfUser(String id) {
        return request().playerFansOfUser(id);
    }

    public Call<FreeStyleJoinModel> getChallengesOfUser(String userId, String readyForChallenger) {
        return request().playerChallengesOfUser(userId,readyForChallenger);
    }

    public Call<CoachModel> getplayerCoachModel(){
        return request().playerCoachModel();
    }

    public Call<HomeBannerModel> getHomeBannerModel(){
        return request().homeBannerModel();
    }

    public Call<VoteChallengesModel> getVoteChallengeModel(String filter) {
        return request().playerVoteChallengeModel(filter);
    }


    public Call<ResponseBody> getUpdatePlayerMethod(PlayerUpdateModel user) {
        // The user id for the request path is taken from the model itself, so user.userId must be
        // set before calling; the sponsor and coach updates below follow the same rule.
        return request().updatePlayerMethod(user.userId,user);
    }

    public Call<ResponseBody> updateTeamName(String teamId, String teamName) {
        return request().updateTeamName(teamId, teamName);
    }

    public Call<ResponseBody> getUpdateSponsorMethod(PlayerUpdateModel user) {
        return request().updateSponsorMethod(user.userId,user);
    }

    public Call<ResponseBody> getUpdateKidMethod(String userId, String playerId, PlayerUpdateModel player) {
        // Unlike the other updates, both ids are passed separately rather than taken from the
        // model.
        return request().updateKidMethod(userId,playerId,player);
    }

    public Call<ResponseBody> getUpdateCoachMethod(PlayerUpdateModel user) {
        return request().updateCoachMethod(user.userId,user);
    }

    public Call<ResponseBody> parentAddPlayer(String id,PlayerUpdateModel player) {
        return request().parentAddPlayerMethod(id,player);
    }

    public Call<ResponseBody> inviteSponsor(String id, SponsorInvite sponsor){
        return request().inviteSponsor(id,sponsor);
    }

    /**
     * The content type is always "image/jpeg", whatever the body holds. The length comes from
     * contentLength(); if that throws, 0 is sent instead, and a -1 meaning unknown length is
     * passed on as is.
     */
    public Call<ResponseBody> uploadFile(String id, RequestBody file) {
        Call<ResponseBody> long_call;
        try {
            // contentLength() sits inside the try so that any exception from it triggers the
            // fallback call.
            long_call = request().uploadImage("image/jpeg",file.contentLength(),id,file);
        } catch (Exception e) {
            long_call = request().uploadImage("image/jpeg",0,id,file);
        }
        return long_call;
    }

    public Call<NotificationModel> getUnreadNotifications(){
        return request().getUnreadNotifications();
    }

    public Call<ResponseBody> readNotification(String href){
        return request().readNotification(href);
    }

    public Call<Object> callPutMethod(String href) {
        return request().callPutMethod(href);
    }

    public Call<ResponseBody> logOutSuccess() {
        return request().logOut();
    }

    public Call<CountryModel> getCountries(){
        return request().countries();
    }

    public Call<CountryModel> getOrganizations(){
        return request().organizations();
    }

    public Call<CountryModel> getOrganization(String name){
        return request().organization(name);
    }

    public Call<CoachesToInviteModel> coachesToInviteModelCall(String role, String organization) {
        // Role and organization are forwarded unchanged as the filters for coaches that can be
        // invited.
        return request().getChoacesForInvite(role,organization);
    }

    public Call<ResponseBody> registerPlayer(PlayerRegisterCreate player) {
        return request().registerPlayer(player);

    }

    public Call<ResponseBody> registerParent(PlayerRegisterCreate player) {
        return request().registerParent(player);
    }

    public Call<ResponseBody> registerCoach(PlayerRegisterCreate player) {
        return request().registerCoach(player);
    }

    public Call<User> getUserInfo(String id) {
        return request().userInfo(id);
    }

    public Call<ResponseBody> removeFan(String id) {
        return request().removeFan(id);
    }

    public Call<ResponseBody> postRequestMethod(String requestMethod) {
        return request().postRequestMethod(requestMethod);
    }

    public Call<Object> postMethod(String requestMethod) {
        return request().postMethod(requestMethod);
    }

    /**
     * Sends the given path or href as a DELETE and returns the raw body.
     */
    public Call<ResponseBody> deleteRequestMethod(String requestMethod) {return request().deleteRequestMethod(requestMethod);
    }

    /**
     * Joins a challenge by its id, passing the away side's href as given.
     */
    public Call<ResponseBody> joinChallenge(String challengeID,String awayHref) {return request().joinChallenge(challengeID,awayHref);
    }

    /**
     * Marks the challenge with this id as done and returns the raw body.
     */
    public Call<ResponseBody> doneChallenge(String challengeID) {return request().doneChallenge(challengeID);
    }


    public Call<ChallengeClass> getChallengewithId(String challengeID) {
        return request().getChallengewithId(challengeID);
    }

    public Call<InviteCodeModel> getInfoFromCode(String code) {
        return request().getInfoFromCode(code);
    }

    public Call<ResponseBody> saveInvitation(String user, String code) {
        return request().saveInvitation(user,code);
    }

    public Call<ResponseBody> putMethod(String href) {
        return request().putMethod(href);
    }

    public Call<ResponseBody> deleteMethod(String href) {
        return request().deleteMethod(href);
    }

    public Call<ResponseBody> addFan(String id) {
        return request().addFan(id);
    }

    public Call<FreeStyleMyTeamItems> playerFreestyleCreateTeam(String name) {
        return request().playerFreestyleCreateTeam(name);
    }

    public Call<ResponseBody> playerFreestyleCreateTeamLogo(String id, RequestBody image) {
        return request().playerFreestyleCreateTeamLogo(id,image);
    }

    public Call<FreeStyleMyTeamItems> createteamForCoachOrAdmin(FreeStyleMyTeamItems freeStyleMyTeamItems) {
        return request().createteamForCoachOrAdmin(freeStyleMyTeamItems);
    }

    public Call<Object> informForUploadingVideoFreestyle(String id) {
        return request().informForUploadingVideoFreestyle(id);
    }

    public Call<ResponseBody> playerFreestyleCreateTeamMember(String id, ArrayList<TeamMemberModel> userHref) {
        return request().playerFreestyleCreateTeamMember(id,userHref);
    }

    public Call<ResponseBody> addMembertoTeam(String id, ArrayList<TeamMemberModel> teamMemberModel) {
        return request().addMembertoTeam(id,teamMemberModel);
    }

    public Call<ResponseBody> deleteMember(String id, ArrayList<TeamMemberModel> teamMemberModel) {
        return request().deleteMember(id,teamMemberModel);
    }

    public Call<ResponseBody> highFive(String userId, String highlightId) {
        return request().highFive(userId,highlightId);
    }

    public Call<ResponseBody> viewVideo(String userId, String highlightId) {
        return request().viewVideo(userId,highlightId);
    }

    public Call<ResponseBody> setViewableToFans(String userId, String highlightId, boolean isViewableToFans) {
        // The boolean is forwarded as the new visibility of this highlight to the user's fans.
        return request().isViewableToFans(userId,highlightId,isViewableToFans);
    }

    public Call<ChallengeCreateModel> playerFreestyleCreate(String name, String description, String homeTeamHref) {
        return request().playerFreestyleCreate(name, description, homeTeamHref);
    }

    public Call<PathSkillsItem> createNewSkillsPath(String name) {
        return request().createNewSkillsPath(name);
    }

    public Call<SkillClass> createNewSkillInPath(String id,String name, String desc) {
        return request().createNewSkillInPath(id,name,desc);
    }

    public Call<ResponseBody> forgotPassword(String emailOrUsername){
        return request().forgotPassword(emailOrUsername);
    }

    /**
     * Unlike uploadFile, the content type comes from the body itself. Only IOException from
     * contentLength() is caught, and 0 is then sent as the length.
     */
    public Call<UploadStatusModel> uploadVideo(String tokenId, RequestBody file) {
        Call<UploadStatusModel> long_call;
        try {
            long_call = request().uploadVideo(file.contentType(), file.contentLength(), tokenId,file);
        } catch (IOException e) {
            e.printStackTrace();
            long_call = request().uploadVideo(file.contentType(), 0, tokenId,file);
        }
        return long_call;
    }

    /**
     * range is forwarded as the Content-Range value, as the log line states, so it must already be
     * formatted by the caller.
     */
    public Call<UploadStatusModel> resumeUploadVideo(String tokenId, String range, RequestBody file) {
        try {
            // contentLength() is called here only for logging; if it throws, the line is logged
            // without the length and the method goes on.
            Log.d("resumeUploadVideo ","Content-Range header is "+range +"..." + file.contentLength());
        } catch (IOException e) {
            Log.d("resumeUploadVideo ","Content-Range header is "+range +"...");
            e.printStackTrace();
        }
        Call<UploadStatusModel> long_call;
        try {
            // contentLength() is read again here, apart from the logging call above, and the same
            // 0 fallback applies on IOException.
            long_call = request().resumeUploadVideo(file.contentType(), file.contentLength(),range, tokenId,file);
        } catch (IOException e) {
            e.printStackTrace();
            long_call = request().resumeUploadVideo(file.contentType(), 0,range, tokenId,file);
        }
        return long_call;
    }

    public Call<UploadStatusModel> uploadVideoStatus(String tokenId) {
        // Polls the upload state for the same tokenId that was passed to uploadVideo or
        // resumeUploadVideo.
        return request().uploadVideoStatus(tokenId);
    }

    public Call<PathSkillsModel> getKidSkillPaths(String id){
        return request().kidSkillPaths(id);
    }

    public Call<Coach> getCoach(String userId){
        return request().getCoach(userId);
    }

    public Call<Coach> getMyCoach(){
        return request().getMyCoach();
    }

    public Call<VimeoModel> getVimeoModel(String href){
        // The only wrapper that goes through requestVimeo, so it hits the Vimeo base URL and is
        // never preceded by a token refresh.
        return requestVimeo().getVimeoTopya(href);
    }

    public Call<ResponseBody> updateCoach(String userId,PlayerUpdateModel coach){
        return request().updateCoach(userId,coach);
    }

    /**
     * Overload of registerCoach: a CoachRegisterCreate body returns a UserRef, while the
     * PlayerRegisterCreate version returns a raw body.
     */
    public Call<UserRef> registerCoach(CoachRegisterCreate coach){
        return request().registerCoach(coach);
    }

    public Call<ResponseBody> deleteCoachesFromTeam(String teamId, TeamMemberModel coaches){
        // Takes a single coach, whereas addCoachToTeam takes a list.
        return request().deleteCoachesFromTeam(teamId,coaches);
    }

    public Call<ResponseBody> addCoachToTeam (String teamId, ArrayList<TeamMemberModel> coaches){
        return request().addCoachesToTeam(teamId,coaches);
    }

    public Call<ResponseBody> updateSkillInfo(String href , SkillUpdate skill) {
        return request().updateSkill(href, skill);
    }

    public Call<ResponseBody> updateSkillPathInfo(String href , SkillUpdate skillPath) {
        return request().updateSkillPath(href, skillPath);
    }

    public Call<FreeStyleMyTeamItems> getCoachesTeam(String teamId) {
        return request().coachGetTeam(teamId);
    }
    
    public Call<ResponseBody> updateCoachesTeam(String teamId, FreeStyleMyTeamItems teamItem) {
        return request().coachUpdateTeam(teamId, teamItem);
    }
    
    public Call<FreeStyleMyTeamModel> getPathTeams(String pathId) {
        return request().coachGetPathTeams(pathId);
    }

    public Call<ResponseBody> getTeamAges() {
        return request().getTeamAges();
    }

    public Call<FreeStyleMyTeamModel> updatePathTeams(String pathId, ArrayList<FreeStyleMyTeamItems> teams) {
        // Sends the full list of teams for the path and returns the resulting team model.
        return request().coachUpdatePathTeams(pathId, teams);
    }

    public Call<ResponseBody> purchaseOrder(String productId, String userId, ReceiptType type, String receipeBody ){
        // Forwards the receipt type and receipt text unchanged along with the product and user
        // ids.
        return request().purchaseOrder(productId,userId,type,receipeBody);
    }

    public Call<ResponseBody> playerStatusChange(String playerId, String playerStatus){
        return request().playerStatus(playerId,playerStatus);
    }


    public Call<ResponseBody> sentSkillApproval(String href) {
        // Submits the skill at this href for approval; publishSkill below posts the same href for
        // publication.
        return request().sentSkillForApproval(href);
    }

    public Call<ResponseBody> publishSkill(String href) {
        return request().sentSkillForPublication(href);
    }

    public Call<ProductsAvailableModel> getProductsRelated(String Id) {
        // Fetches products related to the given id.
        return request().getProductsRelated(Id);
    }

}
