/*
 * Wires the SDK's object graph. The builder collects four required inputs, the constructor stores
 * them and runs initialize to turn them into providers, and each inject method fills the fields of
 * one SDK entry point, such as PribeLixImpl, a lifecycle observer, a geofence job service, a
 * receiver, a worker or the messaging service. Twelve providers are wrapped in DoubleCheck and so
 * hand out one shared instance per component, among them Settings, HttpClient, ConfigService and
 * SessionService. The other providers, and the private get helpers, build a new object on every
 * request, so shared state lives only in those cached instances and the four bound inputs. Objects
 * injected by different components share nothing.
 */
package com.pribelix.android.sdk.dagger;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.WorkManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.pribelix.android.sdk.ActivityLifecycleCallbacks;
import com.pribelix.android.sdk.ActivityLifecycleCallbacks_MembersInjector;
import com.pribelix.android.sdk.NotificationImportanceReceiver;
import com.pribelix.android.sdk.NotificationImportanceReceiver_MembersInjector;
import com.pribelix.android.sdk.OLProcessLifecycleObserver;
import com.pribelix.android.sdk.OLProcessLifecycleObserver_MembersInjector;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.PribeLixImpl;
import com.pribelix.android.sdk.PribeLixImpl_MembersInjector;
import com.pribelix.android.sdk.inbox.InboxUtility;
import com.pribelix.android.sdk.inbox.InboxUtility_Factory;
import com.pribelix.android.sdk.internal.AppDetails;
import com.pribelix.android.sdk.internal.AppDetails_Factory;
import com.pribelix.android.sdk.internal.PlatformDetails;
import com.pribelix.android.sdk.internal.PlatformDetails_Factory;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.Utils_Factory;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.config.ConfigService_Factory;
import com.pribelix.android.sdk.internal.content.inbox.InboxInfo;
import com.pribelix.android.sdk.internal.content.inbox.InboxInfo_Factory;
import com.pribelix.android.sdk.internal.content.inbox.InboxService;
import com.pribelix.android.sdk.internal.content.inbox.InboxService_Factory;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService_Factory;
import com.pribelix.android.sdk.internal.intentservice.GeoRegistrationJobIntentService;
import com.pribelix.android.sdk.internal.intentservice.GeoRegistrationJobIntentService_MembersInjector;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshJobIntentService;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshJobIntentService_MembersInjector;
import com.pribelix.android.sdk.internal.intentservice.GeofenceTransitionJobIntentService;
import com.pribelix.android.sdk.internal.intentservice.GeofenceTransitionJobIntentService_MembersInjector;
import com.pribelix.android.sdk.internal.jobs.DeviceRegistrationWorker;
import com.pribelix.android.sdk.internal.jobs.DeviceRegistrationWorker_MembersInjector;
import com.pribelix.android.sdk.internal.jobs.LocalNotificationWorker;
import com.pribelix.android.sdk.internal.jobs.LocalNotificationWorker_MembersInjector;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2ServiceImpl;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2ServiceImpl_Factory;
import com.pribelix.android.sdk.internal.location.geo.GeofenceApi;
import com.pribelix.android.sdk.internal.location.geo.GeofenceApi_Factory;
import com.pribelix.android.sdk.internal.location.geo.GeofenceRequester;
import com.pribelix.android.sdk.internal.location.geo.GeofenceRequester_Factory;
import com.pribelix.android.sdk.internal.location.geo.GeofenceTransitionState;
import com.pribelix.android.sdk.internal.location.geo.GeofenceTransitionState_Factory;
import com.pribelix.android.sdk.internal.location.geo.LocationMonitor;
import com.pribelix.android.sdk.internal.location.geo.LocationMonitor_Factory;
import com.pribelix.android.sdk.internal.location.geo.LocationSettings;
import com.pribelix.android.sdk.internal.location.geo.LocationSettings_Factory;
import com.pribelix.android.sdk.internal.location.geo.SignificantLocation;
import com.pribelix.android.sdk.internal.location.geo.SignificantLocation_Factory;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpClient_Factory;
import com.pribelix.android.sdk.internal.network.PribeLixUrls;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.PayloadBuilder_Factory;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.network.UrlBuilder_Factory;
import com.pribelix.android.sdk.internal.notification.NotificationCentre;
import com.pribelix.android.sdk.internal.notification.NotificationCentre25AndBelow;
import com.pribelix.android.sdk.internal.notification.NotificationCentre25AndBelow_Factory;
import com.pribelix.android.sdk.internal.notification.NotificationCentre26AndAbove;
import com.pribelix.android.sdk.internal.notification.NotificationCentre26AndAbove_Factory;
import com.pribelix.android.sdk.internal.notification.NotificationCentreChannelGroupHelper;
import com.pribelix.android.sdk.internal.notification.NotificationCentreChannelGroupHelper26To27_Factory;
import com.pribelix.android.sdk.internal.notification.NotificationCentreChannelGroupHelper28AndAbove;
import com.pribelix.android.sdk.internal.notification.NotificationCentreChannelGroupHelper28AndAbove_Factory;
import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.notification.NotificationSender_Factory;
import com.pribelix.android.sdk.internal.notification.RemoteNotificationService;
import com.pribelix.android.sdk.internal.notification.RemoteNotificationService_Factory;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationService;
import com.pribelix.android.sdk.internal.notification.remote.OLFirebaseMessagingService;
import com.pribelix.android.sdk.internal.notification.remote.OLFirebaseMessagingService_MembersInjector;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.settings.Settings_Factory;
import com.pribelix.android.sdk.internal.tracking.event.EventService;
import com.pribelix.android.sdk.internal.tracking.event.EventService_Factory;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.android.sdk.internal.tracking.session.SessionService_Factory;
import com.pribelix.android.sdk.internal.tracking.tag.TagService;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Implements AppComponent. Instances come only from builder(), because the constructor is private
 * and only the nested Builder calls it.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent implements AppComponent {
  // The four bound inputs are kept as plain fields as well as providers, so the get helpers can
  // pass them straight to constructors without going through a provider.
  private final PribeLixUrls pribeLixUrls;

  private final Context applicationContext;

  private final Options options;

  // Boxed, but never null here: the builder rejects null in its setter and checks the value again
  // in build.
  private final Boolean hasGoogleDependencies;

  // Every provider field is assigned once in initialize and never reassigned. The ones wrapped in
  // DoubleCheck cache their first result for the component's life; the others build a new object
  // on each get.
  private Provider<Context> applicationContextProvider;

  private Provider<Settings> settingsProvider;

  // Cached, and HttpClient is cached too and built from it, so every HttpClient user in this
  // component goes through one OkHttpClient.
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<HttpClient> httpClientProvider;

  private Provider<PlatformDetails> platformDetailsProvider;

  private Provider<AppDetails> appDetailsProvider;

  private Provider<PayloadBuilder> payloadBuilderProvider;

  private Provider<PribeLixUrls> pribeLixUrlsProvider;

  private Provider<UrlBuilder> urlBuilderProvider;

  private Provider<InterstitialService> interstitialServiceProvider;

  private Provider<GeofenceTransitionState> geofenceTransitionStateProvider;

  private Provider<LocationSettings> locationSettingsProvider;

  private Provider<Boolean> hasGoogleDependenciesProvider;

  // Unscoped, but its only consumer in this graph is the factory for the cached
  // SignificantLocation.
  private Provider<FusedLocationProviderClient> provideFusedLocationProviderClientProvider;

  private Provider<SignificantLocation> significantLocationProvider;

  private Provider<GeofenceRequester> geofenceRequesterProvider;

  private Provider<LocationMonitor> locationMonitorProvider;

  private Provider<ConfigService> configServiceProvider;

  private Provider<GeofenceApi> geofenceApiProvider;

  private Provider<NotificationManager> provideNotificationManagerProvider;

  private Provider<Options> optionsProvider;

  private Provider<NotificationSender> notificationSenderProvider;

  // Unscoped and read only through a fresh Lazy in getGeoMode2Service. Each injected
  // GeoMode2Service therefore has its own impl, built only when that Lazy is first read.
  private Provider<GeoMode2ServiceImpl> geoMode2ServiceImplProvider;

  private Provider<NotificationManagerCompat> provideNotificationManagerCompatProvider;

  private Provider<NotificationCentre25AndBelow> notificationCentre25AndBelowProvider;

  private Provider<NotificationCentreChannelGroupHelper28AndAbove> notificationCentreChannelGroupHelper28AndAboveProvider;

  private Provider<NotificationCentreChannelGroupHelper> provideNotificationCentreChannelGroupHelperProvider;

  private Provider<NotificationCentre26AndAbove> notificationCentre26AndAboveProvider;

  // Provider form of the centre choice, used only by the RemoteNotificationService factory. The
  // get helpers reach the same choice through getNotificationCentre instead.
  private Provider<NotificationCentre> provideNotificationCentreProvider;

  private Provider<RemoteNotificationService> remoteNotificationServiceProvider;

  private Provider<SessionService> sessionServiceProvider;

  private Provider<InboxInfo> inboxInfoProvider;

  private Provider<InboxService> inboxServiceProvider;

  private Provider<EventService> eventServiceProvider;

  private Provider<InboxUtility> inboxUtilityProvider;

  // Stores the inputs before calling initialize so the get helpers can see them. Because
  // initialize builds every provider, the component is ready for inject calls as soon as the
  // constructor returns.
  private DaggerAppComponent(Context applicationContextParam, Options optionsParam,
      Boolean hasGoogleDependenciesParam, PribeLixUrls pribeLixUrlsParam) {
    this.pribeLixUrls = pribeLixUrlsParam;
    this.applicationContext = applicationContextParam;
    this.options = optionsParam;
    this.hasGoogleDependencies = hasGoogleDependenciesParam;
    initialize(applicationContextParam, optionsParam, hasGoogleDependenciesParam, pribeLixUrlsParam);

  }

  // Entry point for creating a component. All four inputs must be set on the returned builder
  // before build is called, or build throws.
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private GeoMode2Service getGeoMode2Service() {
    // DoubleCheck.lazy wraps the unscoped impl provider in a new Lazy on each call. The impl and
    // its whole dependency chain are built only if the module method, given the Google-dependency
    // flag, calls get on that Lazy, and then at most once per Lazy.
    return AppModule.provideGeoMode2Service(hasGoogleDependencies, DoubleCheck.lazy(geoMode2ServiceImplProvider));
  }

  private UrlBuilder getUrlBuilder() {
    // A new UrlBuilder is built on every call from the bound PribeLixUrls. Services injected at
    // different times therefore never share a UrlBuilder, though they all see the same URLs.
    return new UrlBuilder(pribeLixUrls);
  }

  // Builds a fresh PayloadBuilder on each call, but its three inputs come from cached providers.
  // Every PayloadBuilder therefore reads the same Settings, PlatformDetails and AppDetails.
  private PayloadBuilder getPayloadBuilder() {
    return new PayloadBuilder(settingsProvider.get(), platformDetailsProvider.get(), appDetailsProvider.get());
  }

  private NotificationCentre getNotificationCentre() {
    // Both version-specific centres are passed as Lazy wrappers over unscoped providers. A centre
    // and its NotificationManagerCompat are built only if the module method reads that Lazy, and
    // each call to this helper can yield a different centre object.
    return AppModule_ProvideNotificationCentreFactory.provideNotificationCentre(DoubleCheck.lazy(notificationCentre25AndBelowProvider), DoubleCheck.lazy(notificationCentre26AndAboveProvider));
  }

  private RemoteNotificationService getRemoteNotificationService() {
    // The service is unscoped: PribeLixImpl, the lifecycle observer, the receiver, the worker
    // and the messaging service each get their own RemoteNotificationService. Any state kept
    // inside it is not shared between them, although Settings and HttpClient are.
    return new RemoteNotificationService(settingsProvider.get(), httpClientProvider.get(), getUrlBuilder(), getPayloadBuilder(), getNotificationCentre());
  }

  private WorkManager getWorkManager() {
    // Asks the module for a WorkManager from the bound application context on every call. No
    // WorkManager is cached in this component.
    return WorkManagerModule_ProvideWorkManagerFactory.provideWorkManager(applicationContext);
  }

  private NotificationManager getNotificationManager() {
    // Same pattern for NotificationManager: nothing is cached here.
    // provideNotificationManagerProvider is the provider form of this call, used by
    // NotificationSender's factory.
    return AppModule.provideNotificationManager(applicationContext);
  }

  private LocalNotificationService getLocalNotificationService() {
    // Each LocalNotificationService gets a new UrlBuilder and fresh WorkManager and
    // NotificationManager lookups, but it shares the component's Settings and HttpClient. As a
    // result, PribeLixImpl and LocalNotificationWorker hold separate instances.
    return new LocalNotificationService(settingsProvider.get(), httpClientProvider.get(), getWorkManager(), getNotificationManager(), getUrlBuilder());
  }

  private TagService getTagService() {
    // TagService has no provider field. It is built only here, once per PribeLixImpl injection.
    return new TagService(settingsProvider.get(), httpClientProvider.get(), getUrlBuilder(), getPayloadBuilder());
  }

  private EventService getEventService() {
    // Built directly for injection into PribeLixImpl. InboxUtility gets its EventService through
    // eventServiceProvider instead, so the two are separate objects built from the same shared
    // Settings and HttpClient.
    return new EventService(settingsProvider.get(), httpClientProvider.get(), getPayloadBuilder(), getUrlBuilder());
  }

  private NotificationSender getNotificationSender() {
    // A new Utils is made for each NotificationSender rather than shared. Options and the context
    // come from the bound fields, and AppDetails comes from its cache.
    return new NotificationSender(applicationContext, settingsProvider.get(), httpClientProvider.get(), getNotificationManager(), new Utils(), options, appDetailsProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Context applicationContextParam,
      final Options optionsParam, final Boolean hasGoogleDependenciesParam,
      final PribeLixUrls pribeLixUrlsParam) {
    // Order matters. Each factory keeps the provider objects passed to it, so every provider must
    // be assigned before a later line hands it on; moving a line below one of its consumers would
    // pass null. Creating a provider builds nothing yet, and objects appear only on the first get.
    this.applicationContextProvider = InstanceFactory.create(applicationContextParam);
    // Cached and fed into most services below, so they all see one Settings per component.
    this.settingsProvider = DoubleCheck.provider(Settings_Factory.create(applicationContextProvider));
    this.provideOkHttpClientProvider = DoubleCheck.provider(AppModule_ProvideOkHttpClientFactory.create());
    this.httpClientProvider = DoubleCheck.provider(HttpClient_Factory.create(provideOkHttpClientProvider));
    this.platformDetailsProvider = DoubleCheck.provider(PlatformDetails_Factory.create(applicationContextProvider));
    this.appDetailsProvider = DoubleCheck.provider(AppDetails_Factory.create(applicationContextProvider));
    // Unscoped: each get builds a new PayloadBuilder around the cached Settings, PlatformDetails
    // and AppDetails.
    this.payloadBuilderProvider = PayloadBuilder_Factory.create(settingsProvider, platformDetailsProvider, appDetailsProvider);
    this.pribeLixUrlsProvider = InstanceFactory.create(pribeLixUrlsParam);
    this.urlBuilderProvider = UrlBuilder_Factory.create(pribeLixUrlsProvider);
    // Cached. The same InterstitialService is injected into PribeLixImpl and passed to
    // SessionService.
    this.interstitialServiceProvider = DoubleCheck.provider(InterstitialService_Factory.create(settingsProvider, httpClientProvider, payloadBuilderProvider, urlBuilderProvider));
    // Cached and shared by LocationSettings and by every LocationMonitor, so geofence transition
    // state has one home per component.
    this.geofenceTransitionStateProvider = DoubleCheck.provider(GeofenceTransitionState_Factory.create(applicationContextProvider));
    this.locationSettingsProvider = DoubleCheck.provider(LocationSettings_Factory.create(applicationContextProvider, geofenceTransitionStateProvider));
    this.hasGoogleDependenciesProvider = InstanceFactory.create(hasGoogleDependenciesParam);
    // Receives the Google-dependency flag as a provider, together with the context, when it is
    // asked for a FusedLocationProviderClient.
    this.provideFusedLocationProviderClientProvider = GoogleLocationServicesModule_ProvideFusedLocationProviderClientFactory.create(hasGoogleDependenciesProvider, applicationContextProvider);
    // Cached. One SignificantLocation is shared by every LocationMonitor built below.
    this.significantLocationProvider = DoubleCheck.provider(SignificantLocation_Factory.create(applicationContextProvider, locationSettingsProvider, Utils_Factory.create(), provideFusedLocationProviderClientProvider));
    this.geofenceRequesterProvider = GeofenceRequester_Factory.create(applicationContextProvider, Utils_Factory.create());
    // Unscoped. GeofenceApi and GeoMode2ServiceImpl each get their own LocationMonitor and a new
    // GeofenceRequester, but all of them share the cached LocationSettings,
    // GeofenceTransitionState and SignificantLocation.
    this.locationMonitorProvider = LocationMonitor_Factory.create(locationSettingsProvider, geofenceTransitionStateProvider, significantLocationProvider, geofenceRequesterProvider);
    this.configServiceProvider = DoubleCheck.provider(ConfigService_Factory.create(applicationContextProvider, settingsProvider, httpClientProvider, urlBuilderProvider));
    // GeofenceApi is unscoped, yet it reaches ConfigService through the scoped provider, so all
    // geofence calls share one ConfigService with PribeLixImpl and InboxUtility.
    this.geofenceApiProvider = GeofenceApi_Factory.create(settingsProvider, httpClientProvider, locationSettingsProvider, locationMonitorProvider, configServiceProvider, urlBuilderProvider);
    this.provideNotificationManagerProvider = AppModule_ProvideNotificationManagerFactory.create(applicationContextProvider);
    // Options joins the provider graph only here, for NotificationSender's factory. The get
    // helpers use the options field instead.
    this.optionsProvider = InstanceFactory.create(optionsParam);
    this.notificationSenderProvider = NotificationSender_Factory.create(applicationContextProvider, settingsProvider, httpClientProvider, provideNotificationManagerProvider, Utils_Factory.create(), optionsProvider, appDetailsProvider);
    // Read only through getGeoMode2Service's Lazy. Each impl built pulls in a new GeofenceApi,
    // LocationMonitor, NotificationSender, UrlBuilder and PayloadBuilder.
    this.geoMode2ServiceImplProvider = GeoMode2ServiceImpl_Factory.create(locationSettingsProvider, settingsProvider, httpClientProvider, locationMonitorProvider, geofenceApiProvider, notificationSenderProvider, urlBuilderProvider, payloadBuilderProvider);
    this.provideNotificationManagerCompatProvider = AppModule_ProvideNotificationManagerCompatFactory.create(applicationContextProvider);
    this.notificationCentre25AndBelowProvider = NotificationCentre25AndBelow_Factory.create(provideNotificationManagerCompatProvider, settingsProvider);
    this.notificationCentreChannelGroupHelper28AndAboveProvider = NotificationCentreChannelGroupHelper28AndAbove_Factory.create(provideNotificationManagerCompatProvider, provideNotificationManagerCompatProvider);
    // The helper choice receives a provider for the 26-to-27 helper and one for the 28-and-above
    // helper. Neither is cached, so each get of the choice may build a new helper.
    this.provideNotificationCentreChannelGroupHelperProvider = AppModule_ProvideNotificationCentreChannelGroupHelperFactory.create(NotificationCentreChannelGroupHelper26To27_Factory.create(), notificationCentreChannelGroupHelper28AndAboveProvider);
    this.notificationCentre26AndAboveProvider = NotificationCentre26AndAbove_Factory.create(provideNotificationManagerCompatProvider, settingsProvider, provideNotificationCentreChannelGroupHelperProvider);
    // Both centre providers go in unscoped, so every RemoteNotificationService built from this
    // factory gets its own centre.
    this.provideNotificationCentreProvider = AppModule_ProvideNotificationCentreFactory.create(notificationCentre25AndBelowProvider, notificationCentre26AndAboveProvider);
    this.remoteNotificationServiceProvider = RemoteNotificationService_Factory.create(settingsProvider, httpClientProvider, urlBuilderProvider, payloadBuilderProvider, provideNotificationCentreProvider);
    // SessionService is a singleton that captures the unscoped RemoteNotificationService provider,
    // so the RemoteNotificationService it holds is separate from the ones injected directly into
    // PribeLixImpl and the receivers.
    this.sessionServiceProvider = DoubleCheck.provider(SessionService_Factory.create(applicationContextProvider, settingsProvider, httpClientProvider, interstitialServiceProvider, payloadBuilderProvider, remoteNotificationServiceProvider, urlBuilderProvider));
    // InboxInfo, InboxService and EventService providers are unscoped, and InboxUtility's factory
    // below is their only consumer.
    this.inboxInfoProvider = InboxInfo_Factory.create(applicationContextProvider, settingsProvider);
    this.inboxServiceProvider = InboxService_Factory.create(httpClientProvider, payloadBuilderProvider, settingsProvider, urlBuilderProvider);
    this.eventServiceProvider = EventService_Factory.create(settingsProvider, httpClientProvider, payloadBuilderProvider, urlBuilderProvider);
    this.inboxUtilityProvider = DoubleCheck.provider(InboxUtility_Factory.create(applicationContextProvider, inboxInfoProvider, settingsProvider, inboxServiceProvider, configServiceProvider, eventServiceProvider));
  }

  @Override
  public void inject(PribeLixImpl pribeLix) {
    // Each inject call delegates to a helper that sets fields through the matching
    // MembersInjector. Injecting the same object again replaces every unscoped service with a new
    // one, while the cached ones stay the same.
    injectPribeLixImpl(pribeLix);
  }

  @Override
  public void inject(OLProcessLifecycleObserver olProcessLifecycleObserver) {
    injectOLProcessLifecycleObserver(olProcessLifecycleObserver);
  }

  @Override
  public void inject(ActivityLifecycleCallbacks activityLifecycleCallbacks) {
    injectActivityLifecycleCallbacks(activityLifecycleCallbacks);
  }

  @Override
  public void inject(GeofenceRefreshJobIntentService geofenceRefreshJobIntentService) {
    injectGeofenceRefreshJobIntentService(geofenceRefreshJobIntentService);
  }

  @Override
  public void inject(GeofenceTransitionJobIntentService geofenceTransitionJobIntentService) {
    injectGeofenceTransitionJobIntentService(geofenceTransitionJobIntentService);
  }

  @Override
  public void inject(GeoRegistrationJobIntentService geoRegistrationJobIntentService) {
    injectGeoRegistrationJobIntentService(geoRegistrationJobIntentService);
  }

  @Override
  public void inject(NotificationImportanceReceiver notificationImportanceReceiver) {
    injectNotificationImportanceReceiver(notificationImportanceReceiver);
  }

  @Override
  public void inject(DeviceRegistrationWorker deviceRegistrationWorker) {
    injectDeviceRegistrationWorker(deviceRegistrationWorker);
  }

  @Override
  public void inject(LocalNotificationWorker localNotificationWorker) {
    injectLocalNotificationWorker(localNotificationWorker);
  }

  @Override
  public void inject(OLFirebaseMessagingService olFirebaseMessagingService) {
    injectOLFirebaseMessagingService(olFirebaseMessagingService);
  }

  private PribeLixImpl injectPribeLixImpl(PribeLixImpl instance) {
    PribeLixImpl_MembersInjector.injectInterstitialService(instance, interstitialServiceProvider.get());
    PribeLixImpl_MembersInjector.injectGeoMode2Service(instance, getGeoMode2Service());
    // The first of this line or the observer's injection to run triggers creation of
    // SessionService. That creation also builds its InterstitialService dependency and its own
    // RemoteNotificationService.
    PribeLixImpl_MembersInjector.injectSessionService(instance, sessionServiceProvider.get());
    PribeLixImpl_MembersInjector.injectRemoteNotificationService(instance, getRemoteNotificationService());
    PribeLixImpl_MembersInjector.injectLocalNotificationService(instance, getLocalNotificationService());
    PribeLixImpl_MembersInjector.injectTagService(instance, getTagService());
    PribeLixImpl_MembersInjector.injectEventService(instance, getEventService());
    PribeLixImpl_MembersInjector.injectConfigService(instance, configServiceProvider.get());
    PribeLixImpl_MembersInjector.injectSettings(instance, settingsProvider.get());
    PribeLixImpl_MembersInjector.injectInboxUtility(instance, inboxUtilityProvider.get());
    PribeLixImpl_MembersInjector.injectLocationSettings(instance, locationSettingsProvider.get());
    // PribeLixImpl and each NotificationSender get separate Utils objects.
    PribeLixImpl_MembersInjector.injectUtils(instance, new Utils());
    PribeLixImpl_MembersInjector.injectNotificationManager(instance, getNotificationManager());
    PribeLixImpl_MembersInjector.injectAppDetails(instance, appDetailsProvider.get());
    PribeLixImpl_MembersInjector.injectNotificationSender(instance, getNotificationSender());
    PribeLixImpl_MembersInjector.injectNotificationCentre(instance, getNotificationCentre());
    PribeLixImpl_MembersInjector.injectWorkManager(instance, getWorkManager());
    return instance;
  }

  private OLProcessLifecycleObserver injectOLProcessLifecycleObserver(
      OLProcessLifecycleObserver instance) {
    // The observer and PribeLixImpl share the cached SessionService, so session state set through
    // one is seen by the other.
    OLProcessLifecycleObserver_MembersInjector.injectSessionService(instance, sessionServiceProvider.get());
    OLProcessLifecycleObserver_MembersInjector.injectRemoteNotificationService(instance, getRemoteNotificationService());
    return instance;
  }

  private ActivityLifecycleCallbacks injectActivityLifecycleCallbacks(
      ActivityLifecycleCallbacks instance) {
    // Needs only Settings, so it receives the component's single Settings and nothing new is
    // built.
    ActivityLifecycleCallbacks_MembersInjector.injectSettings(instance, settingsProvider.get());
    return instance;
  }

  private GeofenceRefreshJobIntentService injectGeofenceRefreshJobIntentService(
      GeofenceRefreshJobIntentService instance) {
    // Each of the three geofence job services gets its own Lazy-backed GeoMode2Service. The impl
    // graph is built only if the module reads the Lazy for that job.
    GeofenceRefreshJobIntentService_MembersInjector.injectGeoMode2Service(instance, getGeoMode2Service());
    return instance;
  }

  private GeofenceTransitionJobIntentService injectGeofenceTransitionJobIntentService(
      GeofenceTransitionJobIntentService instance) {
    GeofenceTransitionJobIntentService_MembersInjector.injectGeoMode2Service(instance, getGeoMode2Service());
    return instance;
  }

  private GeoRegistrationJobIntentService injectGeoRegistrationJobIntentService(
      GeoRegistrationJobIntentService instance) {
    GeoRegistrationJobIntentService_MembersInjector.injectGeoMode2Service(instance, getGeoMode2Service());
    return instance;
  }

  private NotificationImportanceReceiver injectNotificationImportanceReceiver(
      NotificationImportanceReceiver instance) {
    NotificationImportanceReceiver_MembersInjector.injectRemoteNotificationService(instance, getRemoteNotificationService());
    // WorkManager is looked up again from the context rather than taken from any other injection.
    NotificationImportanceReceiver_MembersInjector.injectWorkManager(instance, getWorkManager());
    return instance;
  }

  private DeviceRegistrationWorker injectDeviceRegistrationWorker(DeviceRegistrationWorker instance) {
    // A new RemoteNotificationService is built for each worker injection, backed by the shared
    // Settings and HttpClient.
    DeviceRegistrationWorker_MembersInjector.injectRemoteNotificationService(instance, getRemoteNotificationService());
    return instance;
  }

  private LocalNotificationWorker injectLocalNotificationWorker(LocalNotificationWorker instance) {
    // Both services are built anew for each injection, so nothing kept inside them carries over to
    // a worker injected separately.
    LocalNotificationWorker_MembersInjector.injectLocalNotificationService(instance, getLocalNotificationService());
    LocalNotificationWorker_MembersInjector.injectNotificationSender(instance, getNotificationSender());
    return instance;
  }

  private OLFirebaseMessagingService injectOLFirebaseMessagingService(
      OLFirebaseMessagingService instance) {
    OLFirebaseMessagingService_MembersInjector.injectRemoteNotificationService(instance, getRemoteNotificationService());
    // Receives a new NotificationSender, so its Utils and NotificationManager lookup are separate
    // from those of PribeLixImpl and LocalNotificationWorker.
    OLFirebaseMessagingService_MembersInjector.injectNotificationSender(instance, getNotificationSender());
    return instance;
  }

  // Collects the four inputs. Each setter rejects null at once with a NullPointerException and
  // returns this for chaining. Setting a value twice keeps the last one.
  private static final class Builder implements AppComponent.Builder {
    private Context applicationContext;

    private Options options;

    private Boolean hasGoogleDependencies;

    private PribeLixUrls pribeLixUrls;

    /**
     * Private, so builder() is the only way to obtain one.
     */
    private Builder() {
    }

    @Override
    public Builder applicationContext(Context applicationContextParam) {
      this.applicationContext = Preconditions.checkNotNull(applicationContextParam);
      return this;
    }

    @Override
    public Builder options(Options optionsParam) {
      this.options = Preconditions.checkNotNull(optionsParam);
      return this;
    }

    @Override
    public Builder hasGoogleDependencies(Boolean hasGoogleDependenciesParam) {
      this.hasGoogleDependencies = Preconditions.checkNotNull(hasGoogleDependenciesParam);
      return this;
    }

    @Override
    public Builder pribeLixUrls(PribeLixUrls pribeLixUrlsParam) {
      this.pribeLixUrls = Preconditions.checkNotNull(pribeLixUrlsParam);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException for the first unset input, checked in this order, so a
      // missing Context is reported before a missing Options. Each build makes a new component
      // with its own cached instances, so building twice gives two Settings and two HttpClients.
      Preconditions.checkBuilderRequirement(applicationContext, Context.class);
      Preconditions.checkBuilderRequirement(options, Options.class);
      Preconditions.checkBuilderRequirement(hasGoogleDependencies, Boolean.class);
      Preconditions.checkBuilderRequirement(pribeLixUrls, PribeLixUrls.class);
      return new DaggerAppComponent(applicationContext, options, hasGoogleDependencies, pribeLixUrls);
    }
  }
}
