/*
 * Holds one instance of each backend service client so that callers share them through the manager
 * instead of creating their own. All seventeen services are built eagerly when the manager is
 * constructed. The getters only return those references, which are never null and never replaced
 * afterwards. The lifecycle hooks are empty, so a refresh or destroy keeps the same service
 * objects alive. The constructor is public, so a manager built directly holds its own separate set
 * of services, apart from the one getInstance hands out.
 */
package com.quabetro.izdorov.controller;

import com.quabetro.izdorov.service.backend.ActionsService;
import com.quabetro.izdorov.service.backend.AnalysesService;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.CalendarService;
import com.quabetro.izdorov.service.backend.ChangesService;
import com.quabetro.izdorov.service.backend.ImageService;
import com.quabetro.izdorov.service.backend.MeasurementsService;
import com.quabetro.izdorov.service.backend.MedicamentsService;
import com.quabetro.izdorov.service.backend.MessagesService;
import com.quabetro.izdorov.service.backend.NutritionsService;
import com.quabetro.izdorov.service.backend.OtherTestsService;
import com.quabetro.izdorov.service.backend.RecommendationsService;
import com.quabetro.izdorov.service.backend.RemindersService;
import com.quabetro.izdorov.service.backend.TransactionTokenService;
import com.quabetro.izdorov.service.backend.UserService;
import com.quabetro.izdorov.service.backend.VersionService;
import com.quabetro.izdorov.service.backend.WeatherService;

public class ServerServiceManager extends AbstractManager {

    /**
     * Created lazily by the first getInstance call and never cleared afterwards, not even by
     * onDestroy.
     */
    private static ServerServiceManager instance;

    /**
     * Each service field is assigned once in the constructor and is only read through its getter.
     */
    private ActionsService actionsService;
    private AnalysesService analysesService;
    private AuthorizationService authorizationService;
    private ChangesService changesService;
    private MessagesService messagesService;
    private RecommendationsService recommendationsService;
    private UserService userService;
    private MedicamentsService medicamentsService;
    private NutritionsService nutritionsService;
    private VersionService versionService;
    private CalendarService calendarService;
    private RemindersService remindersService;
    private MeasurementsService measurementsService;
    private WeatherService weatherService;
    private OtherTestsService otherTestsService;
    private ImageService imageService;
    private TransactionTokenService transactionTokenService;

    /**
     * Because every service is constructed up front, the first getInstance call pays the cost of
     * all seventeen constructors. An exception from any one of them leaves instance null, so the
     * next call tries again.
     */
    public ServerServiceManager(){
        actionsService = new ActionsService();
        analysesService = new AnalysesService();
        authorizationService = new AuthorizationService();
        changesService = new ChangesService();
        messagesService = new MessagesService();
        recommendationsService = new RecommendationsService();
        userService = new UserService();
        medicamentsService = new MedicamentsService();
        nutritionsService = new NutritionsService();
        versionService = new VersionService();
        calendarService = new CalendarService();
        remindersService = new RemindersService();
        measurementsService = new MeasurementsService();
        weatherService = new WeatherService();
        otherTestsService = new OtherTestsService();
        imageService = new ImageService();
        transactionTokenService = new TransactionTokenService();
    }

    public static ServerServiceManager getInstance() {
        if (instance == null) {
            instance = new ServerServiceManager();
        }
        return instance;
    }

    /**
     * No setup is needed here because the constructor has already created every service.
     */
    @Override
    public void onCreationComplete() {

    }

    /**
     * Refreshing does not rebuild the services; each keeps whatever state it held.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Destroying leaves both the services and the singleton in place, so getInstance keeps
     * returning the same objects.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * The getters return the shared instances directly, so any state a caller sets on one is seen
     * by every other caller.
     */
    public ActionsService getActionsService() {
        return actionsService;
    }

    public AnalysesService getAnalysesService() {
        return analysesService;
    }

    public AuthorizationService getAuthorizationService() {
        return authorizationService;
    }

    public ChangesService getChangesService() {
        return changesService;
    }

    public MessagesService getMessagesService() {
        return messagesService;
    }

    public RecommendationsService getRecommendationsService() {
        return recommendationsService;
    }

    public UserService getUserService() {
        return userService;
    }

    public MedicamentsService getMedicamentsService() {
        return medicamentsService;
    }

    public NutritionsService getNutritionsService() {
        return nutritionsService;
    }

    public VersionService getVersionService() {
        return versionService;
    }

    public CalendarService getCalendarService() {
        return calendarService;
    }

    public RemindersService getRemindersService() {
        return remindersService;
    }

    public MeasurementsService getMeasurementsService() {
        return measurementsService;
    }

    public WeatherService getWeatherService() {
        return weatherService;
    }

    public OtherTestsService getOtherTestsService() {
        return otherTestsService;
    }

    public ImageService getImageService() {
        return imageService;
    }

    public TransactionTokenService getTransactionTokenService() {
        return transactionTokenService;
    }
}
