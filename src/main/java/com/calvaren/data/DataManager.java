/*
 * Holds the app's fetched data in one shared DataManager instance, CurrentData, and wraps the
 * server requests that fill it. Every request method except UploadStep2 posts params[0] to a fixed
 * relative endpoint through SharedConnection.Connection.PostData2. It names the response class and
 * stores the reply in a field of CurrentData, whichever instance the method is called on, and
 * callers then read that field. Many of these methods then walk the reply and pass avatar, flag
 * and icon URLs to ImageCacheSingle, which the GetBitmap helpers read from. The photo-list methods
 * also fill the static Images.imageThumbUrls and Images.imageUrls lists side by side.
 */
package com.calvaren.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.calvaren.connection.RestInputParams;
import com.calvaren.connection.SharedConnection;
import com.calvaren.placeknow.R;
import com.calvaren.tools.ImageCacheSingle;
import com.calvaren.tools.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Request methods write through CurrentData rather than this, so calling one on another instance
 * still updates the shared object. A few read the reply back through this: photos,
 * singlePhotoList, singlePost, singleHotel and singleThingsToDo. Those reads see the value just
 * stored only when the instance is CurrentData.
 */
public class DataManager implements Serializable {
	/**
	 * Fixed at 1L, so Java serialization does not compute a version from the class shape; changing
	 * the instance fields does not alter this value.
	 */
	private static final long serialVersionUID = 1L;

	//zeby dodać nową klase musi byc dodana do data manager - instancja jednej klasy startaup
	public static DataManager CurrentData = new DataManager();

	public boolean isLogged;
	public int personFromDb;
	/**
	 * Shared reply slot for forgotPassword, PhotoDelete, PhotoEdit and DeletePlace. Each call
	 * overwrites the previous value, so read it right after the call whose reply is wanted.
	 */
	public String justStaticString;

	/**
	 * Set from the server reply by RegisterUser, EditUser and loginUser, and given the Facebook
	 * user by loginFacebook, so loginResponse.user reflects whichever of these ran last.
	 */
	public LoginResponse loginResponse;
	public FacebookResponse facebookResponse;
	public StartUpClass startUp;
	public Categories categories;
	public PhotoResponse photoResponse;
	public PhotosA photos;
	public Cities downloadMyPhotosCityList;
	public SinglePhoto singlePhoto;
	public UploadResponseStep1 uploadResponseStep1;
	/**
	 * Kept as the raw string returned by UploadStep2, while steps 1 and 3 are parsed into their
	 * own response classes.
	 */
	public String uploadResponseStep2;
	public UploadResponseStep3 uploadResponseStep3;
	public geoCity geoCity;
	public MessagesList messages;
	public TalkList talk;
	public String unreadMessage;
	public SenderMessenger sendMessage;
	public SinglePhotoList singlePhotoList;
	public RecommendedList recommendedList;
	public AboutCityInfoList aboutCity;
	/**
	 * hotelList, hotelListM and hotelListMore are each filled by their own method from the same
	 * Recommendation/getHotels endpoint, so loading one variant leaves the other two untouched.
	 * The plain, M and More triples below for posts, restaurants, places, deals, rentals,
	 * attractions, photos, community and things to do follow the same pattern.
	 */
	public HotelList hotelList;
	public HotelList hotelListM;
	public HotelList hotelListMore;
	public SingleSavedPlaces savedPlacesList;
	public PostsList postsList;
	public PostsList postsListM;
	public PostsList postsListMore;
	public RestaurantsList restaurantsList;
	public RestaurantsList restaurantsListM;
	public RestaurantsList restaurantsListMore;
	public PlacesList placesList;
	public PlacesList placesListM;
	public PlacesList placesListMore;
	/**
	 * SavePlace, LubieTo and BylemTu store the server's string reply here as is; nothing in this
	 * class parses these counters into numbers.
	 */
	public String savedPlacesCounter;
	public String likeCounter;
	public String hasBeenCounter;
	public DealsList dealsList;
	public DealsList dealsListM;
	public DealsList dealsListMore;
	public ListNearbyCities nearbyCities;
	public HolidayRentalsList holidayRentalsList;
	public HolidayRentalsList holidayRentalsListM;
	public HolidayRentalsList holidayRentalsListMore;
	public AttractionsList attractionsList;
	public AttractionsList attractionsListM;
	public AttractionsList attractionsListMore;
	public PnpsList pnpsList;
	public PnpsList pnpsListM;
	public PnpsList pnpsListMore;
	/**
	 * Filled only by DownloadRecommendedPanoramasMore, which, unlike the photo methods on the same
	 * endpoint, leaves the Images URL lists alone.
	 */
	public PnpsList pnpsPanoramasMore;
	public CommunityList communityList;
	public CommunityList communityListM;
	public CommunityList communityListMore;
	public Trip tripDoFormularza;
	public OBest bestTripDoFormularza;
	public String formularzResponse;
	public String tytulWycieczkiDoFormularza;
	public String kodWycieczkiDoFormularza;
	public Flight ticketFlight;
	public SingleHolidayRentals singleHolidayRentals;
	public SingleRestaurant singleRestaurant;
	public SingleAttraction singleAttraction;
	public SingleThingsToDo singleThingsToDo;
	public SinglePost singlePost;
	public SingleHotel singleHotel;
	public SinglePlace singlePlace;
	public  SingleDeal singleDeal;
	public SinglePanoList singlePanoList;
	public ListSavedItem savedItemList;
	public RoutesList routesList;
	public ListSavedItem myLocationMap;
	public ListSavedItem myArMap;
	public Country countryItem;
	public QtravelMain qtravel;
	public QtravelMain qtravelDetail;
	public QtravelMain qtravelM;
	public Bon bon;

	/**
	 * These are boxed Booleans, so they start as null rather than false; unboxing one in a
	 * condition before anything assigns it throws NullPointerException.
	 */
	public Boolean isEnterSavedPlace;
	public Boolean isFromCityBoard;
	public Boolean isFromMore;
	public Boolean isFromMyPhotos;
	public String deviceId;
	public String nameOfPreviousActivity;
	public String facebookUserId;

	public ThingsToDoList thingsToDoList;
	public ThingsToDoList thingsToDoListM;
	public ThingsToDoList thingsToDoListMore;

	public SingleGoodies goodies;

	public boolean isNewMessenger;

	public int pItem;
	public int partnerToTalk;
	/** A list's sort option, kept while the list's login gate creates the list anew. */
	public int sortOptionBeforeLogin;

	/**
	 * Initialize sets this back to false.
	 */
	public boolean isMessageFragmentOff;

	/**
	 * The screen sizes are plain ints that start at 0; no method in this class assigns them.
	 */
	public int heightScreen;
	public int widthScreen;
	public int height200Screen;

	/**
	 * Starts as the resource id of R.drawable.map_marker; being a plain int field, other code can
	 * swap in another drawable id.
	 */
	public int GoogleMapsMarker = R.drawable.map_marker;

	public int currentCityId;
	public String currentCityShortName;
	public String currentCityName;

	public String filePathToUpload;
	/**
	 * Starts as an empty ArrayList rather than null, so callers can add to it or iterate it at
	 * once.
	 */
	public List<UploadData> uploadData = new ArrayList<UploadData>();

	public String urlNo = "http://newapi.travelapp.example/images/no_img.jpg";

	/**
	 * Resets the message flag and passes the Context to ImageCacheSingle.Initialize.
	 * DownloadImage, GetBitmap and the other image helpers below all forward to ImageCacheSingle.
	 */
	public void Initialize(Context context) {
		isMessageFragmentOff = false;
		ImageCacheSingle.Initialize(context);

	}

	/**
	 * Like the other request methods, sends only params[0]. A null array throws
	 * NullPointerException and an empty one throws ArrayIndexOutOfBoundsException before any
	 * request is made. If PostData2 throws, the assignment never runs, so the target field keeps
	 * its previous value.
	 */
	public void RegisterUser(RestInputParams[] params) throws Exception {
		CurrentData.loginResponse = SharedConnection.Connection.PostData2("User/register", LoginResponse.class, params[0]);

	}
	public void EditUser(RestInputParams[] params) throws Exception {
		CurrentData.loginResponse = SharedConnection.Connection.PostData2("User/edit", LoginResponse.class, params[0]);

	}
	public void loginUser(RestInputParams[] params) throws Exception {
		CurrentData.loginResponse = SharedConnection.Connection.PostData2("User/login", LoginResponse.class, params[0]);
	}

	public void StartUp(RestInputParams[] params) throws Exception {
		CurrentData.startUp = SharedConnection.Connection.PostData2("start/getSettings", StartUpClass.class, params[0]);

	}

	public void getCategories(RestInputParams[] params) throws Exception {
		CurrentData.categories = SharedConnection.Connection.PostData2("Photo/getCategories", Categories.class, params[0]);

	}

	/**
	 * Keeps the whole Facebook reply in facebookResponse, then copies its user into loginResponse.
	 * An empty LoginResponse is created first when none exists yet. Both branches assign the same
	 * user, so an existing loginResponse keeps its other fields and only its user changes.
	 */
	public void loginFacebook(RestInputParams[] params) throws Exception {
		CurrentData.facebookResponse = SharedConnection.Connection.PostData2("User/loginFacebook", FacebookResponse.class, params[0]);

		if(CurrentData.loginResponse == null){
			CurrentData.loginResponse = new LoginResponse();
			CurrentData.loginResponse.user = CurrentData.facebookResponse.user;
		}
		else{
			CurrentData.loginResponse.user = CurrentData.facebookResponse.user;
		}
	}

	public void forgotPassword(RestInputParams[] params) throws Exception {

		CurrentData.justStaticString = SharedConnection.Connection.PostData2("User/forgottenPassword", String.class, params[0]);

	}

	/**
	 * The position to look up travels in searchParameters[0]; the reply goes to the field named
	 * geoCity, which shares its name with its type.
	 */
	public void SearchWhereWasTakenPhoto(RestInputParams[] searchParameters) throws Exception {

		CurrentData.geoCity = SharedConnection.Connection.PostData2("City/getByPosition", geoCity.class, searchParameters[0]);

	}

	public void PhotoByUserId(RestInputParams[] params) throws Exception{

		CurrentData.photoResponse = SharedConnection.Connection.PostData2("Photo/getByUserId", PhotoResponse.class, params[0]);
	}

	public void PhotoById(RestInputParams[] params) throws Exception{

		CurrentData.singlePhoto = SharedConnection.Connection.PostData2("Photo/getById", SinglePhoto.class, params[0]);
	}

	/**
	 * After the city list is stored, each city's flagUrl is passed to DownloadImage in turn on the
	 * calling thread. If one download throws, the remaining flags are skipped, but
	 * downloadMyPhotosCityList is already set.
	 */
	public void DownloadMyPhotosCityList(RestInputParams[] params) throws Exception{

		CurrentData.downloadMyPhotosCityList = SharedConnection.Connection.PostData2("Photo/getCities", Cities.class, params[0]);
		for(City item : CurrentData.downloadMyPhotosCityList.cities){
			DownloadImage(item.flagUrl);
		}
	}

	/**
	 * Same pattern as the city list: the saved-places reply is stored first, then every entry's
	 * countryFlag is downloaded in order, with no emptiness check on the URL.
	 */
	public void DownloadSavedPlaces(RestInputParams[] params) throws Exception{

		CurrentData.savedPlacesList = SharedConnection.Connection.PostData2("Saved/getCities", SingleSavedPlaces.class, params[0]);
		for(SavedPlaces item : CurrentData.savedPlacesList.list){
			DownloadImage(item.countryFlag);
		}
	}

	/**
	 * The shared Images lists are cleared before the request, so a failed request leaves them
	 * empty while photos keeps its old value.
	 */
	public void DownloadPhotosFromCity(RestInputParams[] params) throws Exception{
		Images.imageThumbUrls.clear();
		Images.imageUrls.clear();
		CurrentData.photos = SharedConnection.Connection.PostData2("Photo/getPhotosFromCity", PhotosA.class, params[0]);
		// Reads photos through this instance, which is the list just stored only when the method
		// runs on CurrentData. Each pass appends one thumbnail and one full URL, so index i of
		// both Images lists refers to the same photo.
		for(SinglePhoto item : photos.photos){
			Images.imageThumbUrls.add(item.photoUrlSmall);
			Images.imageUrls.add(item.photoUrlBig);


		}
	}

	/**
	 * The delete and edit replies both land in justStaticString, overwriting each other and any
	 * earlier reply.
	 */
	public void PhotoDelete(RestInputParams[] params) throws Exception{
		CurrentData.justStaticString = SharedConnection.Connection.PostData2("Photo/delete", String.class, params[0]);
	}

	public void PhotoEdit(RestInputParams[] params) throws Exception{
		CurrentData.justStaticString = SharedConnection.Connection.PostData2("Photo/edit", String.class, params[0]);
	}

	/**
	 * For each conversation, the partner's avatar and country flag are downloaded, skipping any
	 * URL that Utils.NotEmpty rejects. For example, three messages with avatars and only one with
	 * a flag give four downloads.
	 */
	public void DownloadMessageList(RestInputParams[] params) throws Exception{
		CurrentData.messages = SharedConnection.Connection.PostData2("Messages/getMessagesList", MessagesList.class, params[0]);
		for(Messages item : CurrentData.messages.messages){
			if(Utils.NotEmpty(item.partnerAvatar)){
				DownloadImage(item.partnerAvatar);
			}
			if(Utils.NotEmpty(item.partnerCountryFlag)){
				DownloadImage(item.partnerCountryFlag);
			}
		}
	}

	/**
	 * Same filtering as the message list, but for each message's sender avatar and sender country
	 * flag in the full conversation.
	 */
	public void DownloadTalk(RestInputParams[] params) throws Exception{
		CurrentData.talk = SharedConnection.Connection.PostData2("Messages/getMessagesFull", TalkList.class, params[0]);
		for(Talk item : CurrentData.talk.messages){
			if(Utils.NotEmpty(item.senderAvatar)) {
				DownloadImage(item.senderAvatar);
			}
			if(Utils.NotEmpty(item.senderCountryFlag)) {
				DownloadImage(item.senderCountryFlag);
			}
		}

	}

	/**
	 * After sending, the avatar and flag of the message returned in sendMessage.message are
	 * downloaded. This reads sendMessage through CurrentData, unlike the detail methods that read
	 * through this.
	 */
	public void SendTalkMessage(RestInputParams[] params) throws Exception{
		CurrentData.sendMessage = SharedConnection.Connection.PostData2("Messages/send", SenderMessenger.class, params[0]);

		if(Utils.NotEmpty(CurrentData.sendMessage.message.senderAvatar)){
			DownloadImage(CurrentData.sendMessage.message.senderAvatar);
		}
		if(Utils.NotEmpty(CurrentData.sendMessage.message.senderCountryFlag)){
			DownloadImage(CurrentData.sendMessage.message.senderCountryFlag);
		}
	}

	/**
	 * First of three upload calls; its parsed reply is kept in uploadResponseStep1.
	 */
	public void UploadPhotoStep1(RestInputParams[] params) throws Exception{
		CurrentData.uploadResponseStep1 = SharedConnection.Connection.PostData2("upload/register", UploadResponseStep1.class, params[0]);
	}

	/**
	 * DownloadImage and the four helpers after it only forward to the matching ImageCacheSingle
	 * methods. The request methods in this class call DownloadImage for avatars and flags and
	 * DownloadImageIcon for route brand icons.
	 */
	public void DownloadImage(String fileName) throws Exception {
			ImageCacheSingle.DownloadFile(fileName);
	}

	public void DownloadImageIcon(String fileName) throws Exception {
		ImageCacheSingle.DownloadFileIcon(fileName);
	}

	public Bitmap GetBitmap(String fileName) {
		return ImageCacheSingle.GetBitmap(fileName);
	}

	public Bitmap GetBitmapIcon(String fileName) {
		return ImageCacheSingle.GetBitmapIcon(fileName);
	}

	/**
	 * Passes the requested width and height through to ImageCacheSingle.GetBitmap2 unchanged.
	 */
	public Bitmap GetBitmap2(String fileName, int size_x, int size_y) {
		return ImageCacheSingle.GetBitmap2(fileName, size_x, size_y);
	}

	/**
	 * Takes nothing from params: the request comes from
	 * SharedConnection.ConnectionUpload.PostDataUpload, and its reply is kept as a plain string.
	 */
	public void UploadStep2(RestInputParams[] params) throws Exception{
		CurrentData.uploadResponseStep2 = SharedConnection.ConnectionUpload.PostDataUpload(String.class);
	}

	/**
	 * Posts to Upload/update and stores the parsed reply in uploadResponseStep3.
	 */
	public void UploadPhotoStep3(RestInputParams[] params) throws Exception{
		CurrentData.uploadResponseStep3 = SharedConnection.Connection.PostData2("Upload/update", UploadResponseStep3.class, params[0]);
	}

	/**
	 * The reply to marking a message read is kept as a string in unreadMessage.
	 */
	public void MarkMessageAsRead(RestInputParams[] params) throws Exception{
		CurrentData.unreadMessage = SharedConnection.Connection.PostData2("Messages/read", String.class, params[0]);
	}

	/**
	 * Downloads the travelToFlag of every recommended place, in list order and without an
	 * emptiness check.
	 */
	public void DownloadRecommendationList(RestInputParams[] params) throws Exception{

		CurrentData.recommendedList = SharedConnection.Connection.PostData2("Recommendation/getList", RecommendedList.class, params[0]);
		for(RecommendedPlaces item : CurrentData.recommendedList.list){
			DownloadImage(item.travelToFlag);

		}

	}

	/**
	 * Calls DownloadImage once per entry in aboutCity.city.forecast. A five-day forecast gives
	 * five calls even if some days share an icon URL.
	 */
	public void DownloadInfoAboutCity(RestInputParams[] params) throws Exception{
		CurrentData.aboutCity = SharedConnection.Connection.PostData2("Recommendation/getCityInfo", AboutCityInfoList.class, params[0]);
		for(Forecast item : CurrentData.aboutCity.city.forecast){
			DownloadImage(item.weather.iconUrl);

		}
	}

	public void DownloadRecommendationHotels(RestInputParams[] params) throws Exception{
		CurrentData.hotelList = SharedConnection.Connection.PostData2("Recommendation/getHotels", HotelList.class, params[0]);
	}

	public void DownloadRecommendationHotelsM(RestInputParams[] params) throws Exception{
		CurrentData.hotelListM = SharedConnection.Connection.PostData2("Recommendation/getHotels", HotelList.class, params[0]);
	}

	public void DownloadRecommendationHotelsMore(RestInputParams[] params) throws Exception{
		CurrentData.hotelListMore = SharedConnection.Connection.PostData2("Recommendation/getHotels", HotelList.class, params[0]);
	}

	/**
	 * Reads the avatar and country flag through this instance's singlePhotoList, which matches the
	 * stored reply only when called on CurrentData; empty URLs are skipped.
	 */
	public void GetPhotoInfo(RestInputParams[] params) throws Exception{
		CurrentData.singlePhotoList = SharedConnection.Connection.PostData2("Detail/getPhotoInfo", SinglePhotoList.class, params[0]);
		if(Utils.NotEmpty(singlePhotoList.photo.userAvatar)){
			DownloadImage(singlePhotoList.photo.userAvatar);
		}
		if(Utils.NotEmpty(singlePhotoList.photo.userCountryFlag)){
			DownloadImage(singlePhotoList.photo.userCountryFlag);
		}
	}

	public void DownloadRecommendationPosts(RestInputParams[] params) throws Exception{
		CurrentData.postsList = SharedConnection.Connection.PostData2("Recommendation/getPostList", PostsList.class, params[0]);
	}

	public void DownloadRecommendationPostsM(RestInputParams[] params) throws Exception{
		CurrentData.postsListM = SharedConnection.Connection.PostData2("Recommendation/getPostList", PostsList.class, params[0]);
	}
	public void DownloadRecommendationPostsMore(RestInputParams[] params) throws Exception{
		CurrentData.postsListMore = SharedConnection.Connection.PostData2("Recommendation/getPostList", PostsList.class, params[0]);
	}

	public void DownloadRecommendationRestaurants(RestInputParams[] params) throws Exception{
		CurrentData.restaurantsList = SharedConnection.Connection.PostData2("Recommendation/getRestaurants", RestaurantsList.class, params[0]);
	}
	public void DownloadRecommendationRestaurantsM(RestInputParams[] params) throws Exception{
		CurrentData.restaurantsListM = SharedConnection.Connection.PostData2("Recommendation/getRestaurants", RestaurantsList.class, params[0]);
	}

	public void DownloadRecommendationRestaurantsMore(RestInputParams[] params) throws Exception{
		CurrentData.restaurantsListMore = SharedConnection.Connection.PostData2("Recommendation/getRestaurants", RestaurantsList.class, params[0]);
	}
	public void DownloadRecommendationPlaces(RestInputParams[] params) throws Exception{
		CurrentData.placesList = SharedConnection.Connection.PostData2("Recommendation/getPlaces", PlacesList.class, params[0]);
	}
	public void DownloadRecommendationPlacesM(RestInputParams[] params) throws Exception{
		CurrentData.placesListM = SharedConnection.Connection.PostData2("Recommendation/getPlaces", PlacesList.class, params[0]);
	}
	public void DownloadRecommendationPlacesMore(RestInputParams[] params) throws Exception{
		CurrentData.placesListMore = SharedConnection.Connection.PostData2("Recommendation/getPlaces", PlacesList.class, params[0]);
	}
	public void DownloadRecommendationThingsToDo(RestInputParams[] params) throws Exception{
		CurrentData.thingsToDoList = SharedConnection.Connection.PostData2("Recommendation/getThingsToDo", ThingsToDoList.class, params[0]);
	}
	public void DownloadRecommendationThingsToDoM(RestInputParams[] params) throws Exception{
		CurrentData.thingsToDoListM = SharedConnection.Connection.PostData2("Recommendation/getThingsToDo", ThingsToDoList.class, params[0]);
	}
	public void DownloadRecommendationThingsToDoMore(RestInputParams[] params) throws Exception{
		CurrentData.thingsToDoListMore = SharedConnection.Connection.PostData2("Recommendation/getThingsToDo", ThingsToDoList.class, params[0]);
	}
	public void DownloadRecommendationDeals(RestInputParams[] params) throws Exception{
		CurrentData.dealsList = SharedConnection.Connection.PostData2("Recommendation/getDeals", DealsList.class, params[0]);
	}
	public void DownloadRecommendationDealsM(RestInputParams[] params) throws Exception{
		CurrentData.dealsListM = SharedConnection.Connection.PostData2("Recommendation/getDeals", DealsList.class, params[0]);
	}
	public void DownloadRecommendationDealsMore(RestInputParams[] params) throws Exception{
		CurrentData.dealsListMore = SharedConnection.Connection.PostData2("Recommendation/getDeals", DealsList.class, params[0]);
	}
	/**
	 * Only cities whose cityFlag passes Utils.NotEmpty trigger a download.
	 */
	public void DownloadNearbyCities(RestInputParams[] params) throws Exception{
		CurrentData.nearbyCities = SharedConnection.Connection.PostData2("City/getNearbyCities", ListNearbyCities.class, params[0]);
		for(NearbyCities item : CurrentData.nearbyCities.list){
			if(Utils.NotEmpty(item.cityFlag)){
				DownloadImage(item.cityFlag);
			}
		}
	}

	public void DownloadRecommendationGoodies(RestInputParams[] params) throws Exception{
		CurrentData.goodies = SharedConnection.Connection.PostData2("Recommendation/getGoodies", SingleGoodies.class, params[0]);
	}

	public void DownloadRecommendationHolidayRentals(RestInputParams[] params) throws Exception{
		CurrentData.holidayRentalsList = SharedConnection.Connection.PostData2("Recommendation/getRentals", HolidayRentalsList.class, params[0]);
	}
	public void DownloadRecommendationHolidayRentalsM(RestInputParams[] params) throws Exception{
		CurrentData.holidayRentalsListM = SharedConnection.Connection.PostData2("Recommendation/getRentals", HolidayRentalsList.class, params[0]);
	}
	public void DownloadRecommendationHolidayRentalsMore(RestInputParams[] params) throws Exception{
		CurrentData.holidayRentalsListMore = SharedConnection.Connection.PostData2("Recommendation/getRentals", HolidayRentalsList.class, params[0]);
	}
	public void DownloadRecommendationAttractions(RestInputParams[] params) throws Exception{
		CurrentData.attractionsList = SharedConnection.Connection.PostData2("Recommendation/getAttractions", AttractionsList.class, params[0]);
	}
	public void DownloadRecommendationAttractionsM(RestInputParams[] params) throws Exception{
		CurrentData.attractionsListM = SharedConnection.Connection.PostData2("Recommendation/getAttractions", AttractionsList.class, params[0]);
	}
	public void DownloadRecommendationAttractionsMore(RestInputParams[] params) throws Exception{
		CurrentData.attractionsListMore = SharedConnection.Connection.PostData2("Recommendation/getAttractions", AttractionsList.class, params[0]);
	}

	/**
	 * Both pnpsList and pnpsListMore are cleared before the request, so a failed request leaves
	 * both null. The Images lists are cleared only after a successful reply, then refilled with
	 * one thumbnail and one full URL per photo, keeping the two lists index-aligned.
	 */
	public void DownloadRecommendedPhotosPanoramas(RestInputParams[] params) throws Exception{
		CurrentData.pnpsList=null;
		CurrentData.pnpsListMore=null;
		CurrentData.pnpsList = SharedConnection.Connection.PostData2("Recommendation/getPhotosAndPano", PnpsList.class, params[0]);
		Images.imageThumbUrls.clear();
		Images.imageUrls.clear();
		for(SinglePhotoB item : CurrentData.pnpsList.pnps.photos){
			Images.imageThumbUrls.add(item.smallUrl);
			Images.imageUrls.add(item.url);


		}
		// pnpsListMore was set to null at the start, so this check always passes after a
		// successful fetch, and both fields then refer to the same PnpsList object.
		if(CurrentData.pnpsListMore==null){
			CurrentData.pnpsListMore = CurrentData.pnpsList;
		}
	}
	/**
	 * Appends to the Images lists without clearing them. For example, if the first page added 10
	 * photos and this reply has 5, both lists hold 15 entries, and index 12 is the third photo of
	 * this reply.
	 */
	public void DownloadRecommendedPhotosMore(RestInputParams[] params) throws Exception{
		CurrentData.pnpsListM = SharedConnection.Connection.PostData2("Recommendation/getPhotosAndPano", PnpsList.class, params[0]);
		for(SinglePhotoB item : CurrentData.pnpsListM.pnps.photos){
			Images.imageThumbUrls.add(item.smallUrl);
			Images.imageUrls.add(item.url);


		}
	}

	/**
	 * Same endpoint as the photo methods, but only pnpsPanoramasMore is set and no URL lists are
	 * touched.
	 */
	public void DownloadRecommendedPanoramasMore(RestInputParams[] params) throws Exception{
		CurrentData.pnpsPanoramasMore = SharedConnection.Connection.PostData2("Recommendation/getPhotosAndPano", PnpsList.class, params[0]);

	}

	/**
	 * For each community entry, both the countryCode value and the userAvatar value go to
	 * DownloadImage when non-empty. The M and More variants below repeat this for their own lists.
	 */
	public void DownloadRecommendationCommunity(RestInputParams[] params) throws Exception{
		CurrentData.communityList = SharedConnection.Connection.PostData2("Recommendation/getCommunity", CommunityList.class, params[0]);
		for(Community item : CurrentData.communityList.community){
			if(Utils.NotEmpty(item.countryCode)){
				DownloadImage(item.countryCode);
			}
			if(Utils.NotEmpty(item.userAvatar)){
				DownloadImage(item.userAvatar);
			}
		}
	}
	public void DownloadRecommendationCommunityM(RestInputParams[] params) throws Exception{
		CurrentData.communityListM = SharedConnection.Connection.PostData2("Recommendation/getCommunity", CommunityList.class, params[0]);
		for(Community item : CurrentData.communityListM.community){
			if(Utils.NotEmpty(item.countryCode)){
				DownloadImage(item.countryCode);
			}
			if(Utils.NotEmpty(item.userAvatar)){
				DownloadImage(item.userAvatar);
			}
		}
	}
	public void DownloadRecommendationCommunityMore(RestInputParams[] params) throws Exception{
		CurrentData.communityListMore = SharedConnection.Connection.PostData2("Recommendation/getCommunity", CommunityList.class, params[0]);
		for(Community item : CurrentData.communityListMore.community){
			if(Utils.NotEmpty(item.countryCode)){
				DownloadImage(item.countryCode);
			}
			if(Utils.NotEmpty(item.userAvatar)){
				DownloadImage(item.userAvatar);
			}
		}
	}

	/**
	 * The post's userFlag and userAvatar are read through this instance's singlePost, which
	 * matches the stored reply only when called on CurrentData.
	 */
	public void DownloadDetailPost(RestInputParams[] params) throws Exception{
		CurrentData.singlePost = SharedConnection.Connection.PostData2("Recommendation/getPostById", SinglePost.class, params[0]);
		if(Utils.NotEmpty(singlePost.post.userFlag)){
			DownloadImage(singlePost.post.userFlag);
		}
		if(Utils.NotEmpty(singlePost.post.userAvatar)){
			DownloadImage(singlePost.post.userAvatar);
		}
	}

	/**
	 * Downloads the hotel's photo_url when non-empty, reading through this instance's singleHotel.
	 */
	public void DownloadDetailHotel(RestInputParams[] params) throws Exception{
		CurrentData.singleHotel = SharedConnection.Connection.PostData2("Detail/getHotel", SingleHotel.class, params[0]);
		if(Utils.NotEmpty(singleHotel.hotel.photo_url)){
			DownloadImage(singleHotel.hotel.photo_url);
		}
	}

	public void DownloadTicket(RestInputParams[] params) throws Exception{
		CurrentData.ticketFlight = SharedConnection.Connection.PostData2("Recommendation/getFlightTickets", Flight.class, params[0]);
	}

	public void DownloadDetailHolidayRentals(RestInputParams[] params) throws Exception{
		CurrentData.singleHolidayRentals = SharedConnection.Connection.PostData2("Detail/getRental", SingleHolidayRentals.class, params[0]);
	}

	public void DownloadDetailRestaurants(RestInputParams[] params) throws Exception{
		CurrentData.singleRestaurant = SharedConnection.Connection.PostData2("Detail/getRestaurant", SingleRestaurant.class, params[0]);
	}

	public void DownloadDetailAttractions(RestInputParams[] params) throws Exception{
		CurrentData.singleAttraction = SharedConnection.Connection.PostData2("Detail/getAttraction", SingleAttraction.class, params[0]);
	}
	/**
	 * Downloads the thing's bigImage when non-empty, reading through this instance's
	 * singleThingsToDo.
	 */
	public void DownloadDetailThingsToDo(RestInputParams[] params) throws Exception{
		CurrentData.singleThingsToDo = SharedConnection.Connection.PostData2("Detail/getThing", SingleThingsToDo.class, params[0]);
		if(Utils.NotEmpty(singleThingsToDo.thing.bigImage)){
			DownloadImage(singleThingsToDo.thing.bigImage);
		}


	}
	public void DownloadDetailDeal(RestInputParams[] params) throws Exception{
		CurrentData.singleDeal = SharedConnection.Connection.PostData2("Detail/getDeal", SingleDeal.class, params[0]);
	}
	public void DownloadDetailPlaces(RestInputParams[] params) throws Exception{
		CurrentData.singlePlace = SharedConnection.Connection.PostData2("Detail/getPlace", SinglePlace.class, params[0]);
	}
	/**
	 * Stores the reply as the saved-places counter string; DeletePlace below writes to
	 * justStaticString instead, so it does not update this counter.
	 */
	public void SavePlace(RestInputParams[] params) throws Exception{
		CurrentData.savedPlacesCounter = SharedConnection.Connection.PostData2("Saved/savePlace", String.class, params[0]);
	}

	/**
	 * The reply replaces likeCounter; no local increment happens here.
	 */
	public void LubieTo(RestInputParams[] params) throws Exception{
		CurrentData.likeCounter = SharedConnection.Connection.PostData2("Like/setLike", String.class, params[0]);
	}

	public void BylemTu(RestInputParams[] params) throws Exception{
		CurrentData.hasBeenCounter = SharedConnection.Connection.PostData2("HasBeen/setHasBeen", String.class, params[0]);
	}

	public void DeletePlace(RestInputParams[] params) throws Exception{
		CurrentData.justStaticString = SharedConnection.Connection.PostData2("Saved/deletePlace", String.class, params[0]);
	}
	/**
	 * Every saved item whose icon passes Utils.NotEmpty is downloaded; DownloadMyLocationMap and
	 * DownloadPlacesForAugmentedReality apply the same loop to their own lists.
	 */
	public void DownloadSavedPlaceListForCity(RestInputParams[] params) throws Exception{
		CurrentData.savedItemList = SharedConnection.Connection.PostData2("Saved/getListForCity", ListSavedItem.class, params[0]);
		for(SavedItem item : CurrentData.savedItemList.list){
			if(Utils.NotEmpty(item.icon)){
				DownloadImage(item.icon);
			}
		}

	}

	/**
	 * Walks routes, then segments, then brands, and sends each non-empty brand icon to
	 * DownloadImageIcon. For example, 2 routes with 3 segments each and 2 brands per segment give
	 * 12 icon checks.
	 */
	public void DownloadRecommendationHowToGet(RestInputParams[] params) throws Exception{
		CurrentData.routesList = SharedConnection.Connection.PostData2("Recommendation/howToGet", RoutesList.class, params[0]);
		for(Route item : CurrentData.routesList.routes){
			for(Segment itemSegment : item.segments){
				for(Brand itemBrand : itemSegment.brand){
					if(Utils.NotEmpty(itemBrand.icon)){
						DownloadImageIcon(itemBrand.icon);
					}

				}
			}
		}

	}

	public void GetPanoramaInfo(RestInputParams[] params) throws Exception{
		CurrentData.singlePanoList = SharedConnection.Connection.PostData2("Detail/getPanoInfo", SinglePanoList.class, params[0]);

	}

	/**
	 * The reply reuses ListSavedItem but goes to myLocationMap, so it does not replace
	 * savedItemList.
	 */
	public void DownloadMyLocationMap(RestInputParams[] params) throws Exception{
		CurrentData.myLocationMap = SharedConnection.Connection.PostData2("Location/getPlacesOnMap", ListSavedItem.class, params[0]);
		for(SavedItem item : CurrentData.myLocationMap.list){
			if(Utils.NotEmpty(item.icon)){
				DownloadImage(item.icon);
			}
		}

	}

	/**
	 * Also a ListSavedItem, kept apart in myArMap so it replaces neither savedItemList nor
	 * myLocationMap.
	 */
	public void DownloadPlacesForAugmentedReality(RestInputParams[] params) throws Exception{
		CurrentData.myArMap = SharedConnection.Connection.PostData2("Location/getPlacesForAugmentedReality", ListSavedItem.class, params[0]);
		for(SavedItem item : CurrentData.myArMap.list){
			if(Utils.NotEmpty(item.icon)){
				DownloadImage(item.icon);
			}
		}

	}

	public void DownloadFlag(RestInputParams[] params) throws Exception{
		CurrentData.countryItem = SharedConnection.Connection.PostData2("City/getCountryInfo", Country.class, params[0]);
	}

	/**
	 * qtravel, qtravelM and qtravelDetail all hold a QtravelMain. The first two come from the same
	 * Recommendation/getQTravel endpoint and the third from Detail/getQTravel.
	 */
	public void DownloadQTravel(RestInputParams[] params) throws Exception{
		CurrentData.qtravel = SharedConnection.Connection.PostData2("Recommendation/getQTravel", QtravelMain.class, params[0]);
	}

	public void DownloadQTravelMore(RestInputParams[] params) throws Exception{
		CurrentData.qtravelM = SharedConnection.Connection.PostData2("Recommendation/getQTravel", QtravelMain.class, params[0]);
	}

	public void DownloadDetailQTravel(RestInputParams[] params) throws Exception{
		CurrentData.qtravelDetail = SharedConnection.Connection.PostData2("Detail/getQTravel", QtravelMain.class, params[0]);
	}

	public void ZnajdzBon(RestInputParams[] params) throws Exception{
		CurrentData.bon = SharedConnection.Connection.PostData2("User/getBon", Bon.class, params[0]);
	}
}
