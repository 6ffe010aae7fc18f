package com.quabetro.izdorov.app;

import com.quabetro.izdorov.activity.messages.MessagesActivity;
import com.quabetro.izdorov.component.ext.chart.MarkerLine;
import com.quabetro.izdorov.fragment.tab.MBaseFragment;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;
import com.quabetro.izdorov.model.dto.reminders.RemindersDayTO;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.ViewMessage;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodCategoryE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.nutritions.TaskAndOptionValueLink;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameters;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.other.CalendarUIStruct;
import com.quabetro.izdorov.model.other.IGraphParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Модель, хранящая текущее состояние приложения
 */
@SuppressWarnings("unused")
public class HPRuntimeModel {

	/**
	 * A single shared model holds the app's current selections and flags; it is obtained only
	 * through getInstance(), because the constructor is private.
	 */
	private static volatile HPRuntimeModel instance;

    /**
     * Выбранная категория мероприятий
     */
	private volatile ActionCategoryE selectedActionCategory;
    /**
     * Выбранное мероприятие
     */
	private volatile ActionE selectAction=null;
    /**
     * Выбранное мероприятие пользователя
     */
	private volatile UserActionE selectUserAction=null;
    /**
     * Данные для отображения в календаре
     */
	private volatile CalendarUIStruct[] calendarData;
    /**
     * Напоминания на одни сутки
     */
	private volatile RemindersDayTO reminders;
    /**
     * Периодичность
     */
    private volatile boolean isPeriodic = false;
    /**
     * Конец действия отображения
     */
	private volatile Date endDate;
    /**
     * Тип повтора (однократное, периодическое)
     */
	private volatile ScheduleType periodType;
    /**
     * Список принятых лекарств
     */
    private volatile List<UserActionValueE> selectUserActionValueList = null;
    /**
     * Категории лекарственных средств
     */
	private volatile MedicamentCategoryE selectMedicamentCategory;
    /**
     * Выбранный медикамент
     */
	private volatile MedicamentLocE selectMedicamentLoc;
    /**
     * Выбранные подкатегории лекарственных средств
     */
	private volatile List<MedicamentLocE> selectMedicamentLocList;
    /**
     * Выбранные медикаменты
     */
	private volatile MedicamentEntryE selectMedicamentEntry;
    /**
     * Список выбранных медикаментов
     */
	private volatile List<MedicamentEntryE> medicamentEntryList = null;
    /**
     * Названия единиц измерения еды
     */
	private volatile List<String> foodUnitNames;
    /**
     * Список модулей
     */
	private volatile List<ModuleE> modules;
    /**
     * Список фрагментов в главном меню приложения
     */
    private volatile List<MBaseFragment> moduleFragments;
    /**
     * Выбранные рекомендации
     */
	private volatile RecommendationsE selectRecommendation;
	private volatile int profileSectionId=0;
    /**
     * Тип вкладки
     */
	private volatile MessagesActivity.TabType messageModuleIndex=MessagesActivity.TabType.INBOX;
    /**
     * Состояние отправки сообщения
     */
    private volatile boolean isSendMessage=false;
    /**
     * Выбранное сообщение
     */
	private volatile MessageE selectMessage;
    /**
     * Список сообщений
     */
	private volatile List<ViewMessage> messageList=new ArrayList<ViewMessage>();
    /**
     * Id пользователя
     */
	private volatile Long userUID;
    /**
     * Id эксперта
     */
	private volatile Long expertID;
    /**
     * Email
     */
	private volatile String emailAddress;
    /**
     * Id модуля для комментариев
     */
	private volatile Long commentModuleID;
    /**
     * Выбранный комментарий
     */
	private volatile SMCommentE SelectSMComment;
    /**
     * Выбранное значение измерения
     */
	private volatile SMValueE SelectSMValue;
    /**
     * Выбранный параметр
     */
	private volatile SMUserParameterE selectSMUserParametr;
    /**
     * Дата цикла прочих исследований
     */
	private volatile Date selectOtherTestDate=null;
    /**
     * Категория прочих исследований
     */
	private volatile OtherExaminationCategoryLocE selectOECategoryLoc=null;
    /**
     * Выбранные прочие исследования
     */
	private volatile OtherExaminationEntryE selectOEEntry=null;
    /**
     * Тип подкатегории прочих исследований
     */
	private volatile int selectOtherTestCategoryIndex=0;
	private volatile int selectLabTestTypeIndex=0;
    /**
     * Описание исследования
     */
	private volatile boolean isDescrChecked=true;
    /**
     * Дата анализа
     */
	private volatile Date selectLabAnalysisDate=null;
    /**
     * Тип анализа
     */
	private volatile LabAnalysisGroupTypeLocE selectLabAnalysisTypeLoc;
	private volatile UserLabAnalysisE selectUserLabAnalysis=null;
    /**
     * Период графика
     */
	private volatile GraphPeriod graphPeriod;
    /**
     * Предыдущий период графика
     */
	private volatile GraphPeriod graphPreviousPeriod;
    /**
     * Тип графика
     */
	private volatile GraphModuleType graphModuleType;
    /**
     * Параметр графика
     */
	private volatile IGraphParam graphParam;
    /**
     * Дата начала
     */
	private volatile Date graphStartDate;
    /**
     * Дата конца
     */
	private volatile Date graphEndDate;
    /**
     * Id модуля в выпадающем списке
     */
	private Long selectModuleForWheel;
    /**
     * Дата анализа
     */
	private volatile List<Date> labAnalysisDates;
	private volatile List<LabAnalysisGroupTypeE> labAnalysisTypes=null;
    private volatile List<ActionCategoryE> actionMetadataList;
	private volatile String graphUnit;
    /**
     * Данные для графика мероприятий
     */
	private volatile IGraphParam graphAction;
    /**
     * Маркер мин и макс для графика
     */
	private volatile MarkerLine graphMarkerLine;
	/**
	 * Название графика (Для самоизмерений)
	 */
	private volatile String graphTitle;
    /**
     * Минимальное и максимальное значение параметра
     */
	private volatile SMUserParameterE.SMMinMaxValue graphSMMinMaxValue;
    /**
     * Параметры графика
     */
	private volatile List<SMUserParameterE> graphSMParameters;
    /**
     * Выбранный прием пищи
     */
	private volatile MealTaskE selectMealTask;
    /**
     * Выбранная еда
     */
	private volatile MealE selectMeal;
    /**
     * Список категорий еды
     */
	private volatile List<FoodCategoryE> selectFoodCategoryList;
    /**
     * Выбранная категория еды
     */
	private volatile FoodCategoryE selectFoodCategory;
    /**
     * Выбранное блюдо
     */
	private volatile FoodE selectFood;	
    /**
     * Состояние иконки графика
     */
	private volatile boolean isChart=false;
    /**
     * Id модуля в выпадающем списке
     */
	private int selectSubModuleForWheel;
    /**
     * Hint в выпадающем списке
     */
	private String selectWheelItem;
    /**
     * Номер выбранной категории
     */
	private volatile Integer selectCategoryIndex=0;	
    /**
     * Номер выбранной подкатегории
     */
	private volatile Integer selectSubcategoryIndex=0;
    /**
     * Номер выбранной единицы измерения
     */
	private volatile Integer selectUnitIndex=0;		
    /**
     * Флаг, отвечающий за выборку всех дозировок и всех категорий лекарств
     */
	private volatile Boolean isAllMetadata=false;		
    /**
     * Параметры, выбранные в диалоге "Добавление параметров в график"
     */
	private List<SMUserParameterE> selectedSelfParams = null;
	private List<WeatherParameterE> selectedWeatherParams = null;
	private Integer selectedChartPeriod = null;
    /**
     * Название выбранного еда
     */
	private volatile String foodName;
    /**
     * Название выбранного лекарства
     */
	private volatile String medicamentName;
    /**
     * Hint - название категорий лекарств
     */
	private volatile List<String> categoryNames;
    /**
     * Название мероприятия
     */
	private volatile String actionName;
    /**
     * Дневной приемы
     */
	private volatile long dailyNumber;
    /**
     * Недельный прием
     */
	private volatile long weeklyNumber;
    /**
     * Список параметров
     */
	private volatile List<SMParameters> parametersList;
	private volatile SMUserParameterE.SMMinMaxValue graphRedRange;
    /**
     * Выбранный анализ
     */
	private volatile LabAnalysisE selectLabAnalysis=null;
	private volatile boolean isShowLARange=false;
    /**
     * Приемы пищи по названию
     */
	private volatile TreeMap<String, MealE> mealMap;
	private volatile String mealName;
	private volatile boolean isShowHostogramList=false;
	private volatile boolean isOnlyChart=false;	
	private volatile FoodOptionE selectFoodOption;	
	private volatile List<TaskAndOptionValueLink> selectTaskAndOptionValueLinkList;	
	private volatile List<String> subcategoryNames;
	/**
	 * The list starts empty, not null, so ids can be added to it through the getter before any
	 * setter call.
	 */
	private volatile List<Long> medicamentsShopIdForUpdate=new ArrayList<>();
    /**
     * Id модуля ПомощЬ
     */
	private volatile int helpButtonId;
	/**
	 * All refresh flags start as true, so each screen that checks its flag reloads its data the
	 * first time it is shown; it is up to the callers to clear the flag once they have loaded.
	 */
	private volatile boolean isRefreshActions=true;
	private volatile boolean isRefreshMedicaments=true;
	private volatile boolean isRefreshNutritions=true;
	private volatile boolean isRefreshSelfCalendar=true;
	private volatile boolean isRefreshMedicamentCalendar=true;
	private volatile boolean isRefreshRecommendations=true;
	private volatile boolean isRefreshLabAnalysis=true;
	private volatile boolean isRefreshOtherTests=true;
	private volatile boolean isRefreshMeasurements=true;
	private volatile boolean isOpenActivity=false;
	private volatile boolean isOpenReminderActivity=false;
    /**
     * Статус загрузки
     */
	private volatile boolean isDownloadCancel = false;
	private volatile MealTaskE mealTaskForCreate;
    /**
     * Выбранный текст
     */
	private volatile String selectText="";
	private volatile int selectLabTestTypeForAddIndex=0;
	private volatile Set<LabAnalysisGroupTypeLocE> analysisGroupTypeLocSet;
    /**
     * Режим редактирования
     */
	private volatile Boolean testIsEditMode = false;
	private volatile LabAnalysisGroupTypeLocE selectLATypeLocForAddOrEdit;
	private volatile Date selectLADateForAddOrEdit;
	private volatile MedicamentUnitE selectMedicamentUnit;
    /**
     * Id текста настроек
     */
	private volatile int settingsTextType;
	private volatile List<MedicamentLocE> medicamentMetadataSecondLocList;
	private volatile List<MedicamentLocE> medicamentMetadataLocList;
    /**
     * Режим редактирования самоизмерений
     */
	private volatile boolean selfIsEditMode=false;
	private volatile SMParameterLocE selectSelfParameterLoc;
	private volatile List<SMParameterLocE> selfMetadataLocList;
	private volatile String selfParameterName;
	private volatile SMCategoryLocE selectSelfCategoryLoc;
    /**
     * Выбранные типы анализов
     */
	private volatile Set<OtherExaminationCategoryLocE> otherTestCategoryTypeLocSet;
    /**
     * Номер категории прочих исследований для добавления
     */
	private volatile int selectOtherTestCategoryForAddIndex=0;
	private volatile OtherExaminationCategoryLocE selectOTCategoryLocForAddOrEdit;
	private volatile String youtubeVideoUrl;
	private volatile MedicamentShopInfoTO medicamentShopInfo;
    /**
     * Описание препарата
     */
	private volatile String medicamentAboutText;
	private volatile int medicamentAboutTextTitle;
    /**
     * Ссылка на видео
     */
	private volatile String videoUrl;
	private volatile Set<Long> medicamentIds;

	/**
	 * Конструктор класса
	 */
	private HPRuntimeModel() {

	}

	/**
	 * Возвращает реализацию класса
	 *
	 * @return
	 */
	public static HPRuntimeModel getInstance() {
		// The first call creates the model and runs init() on it; every later call returns that
		// same object until cleanUp() clears the reference, after which the next call builds a
		// fresh model with all fields back at their declared defaults.
		if (instance == null) {
			instance = new HPRuntimeModel();
			// init() runs only here, right after construction, so the calendar array and the
			// module lists are never null on a model obtained through getInstance(), unless a
			// setter later replaces them with null.
			instance.init();
		}

		return instance;
	}

	/**
	 * Инициализация модели
	 */
	public void init() {
		// init() resets only the action category, the calendar and the two module lists; every
		// other field keeps whatever it already holds, so calling init() again is not a full
		// reset.
		selectedActionCategory = null;
		// The calendar always has 31 slots (indices 0 to 30), and each slot is filled with its own
		// CalendarUIStruct, so readers can index any of them without a null check.
		calendarData = new CalendarUIStruct[31];
		for (int i = 0; i < 31; i++) {
			calendarData[i]=new CalendarUIStruct();
		}
		// Both lists start empty rather than null, so callers can iterate or add to them before
		// setModules or setModuleFragments is ever called.
		modules = new LinkedList<>();
		moduleFragments = new LinkedList<>();
	}

	/**
	 * A new array is built instead of clearing the old slots, so any array handed out earlier by
	 * getCalendarData() keeps its old contents and is no longer the model's calendar.
	 */
	public synchronized void clearCalendarStruct() {
		calendarData = new CalendarUIStruct[31];
		for (int i = 0; i < 31; i++) {
			calendarData[i]=new CalendarUIStruct();
		}

	}	
	
	/**
	 * Возвращает категорию мероприятий, которая выбрана в данный момент
	 * @return Категория мероприятий
	 */
	public synchronized ActionCategoryE getSelectedActionCategory() {
		return selectedActionCategory;
	}

	/**
	 * Сохраняет выбранную категорию мероприятий
	 * @param selectedActionCategory-Категория мероприятий
	 */
	public synchronized void setSelectedActionCategory(ActionCategoryE selectedActionCategory) {
		this.selectedActionCategory = selectedActionCategory;
	}

	/**
	 * Возвращает мероприятие, которое выбрано в данный момент
	 * @return Мероприятие
	 */
	public synchronized ActionE getSelectAction() {
		return selectAction;
	}

	/**
	 * Сохраняет выбранное мероприятие
	 * @param selectAction- Выбранное мероприятие
	 */
	public synchronized void setSelectAction(ActionE selectAction) {
		this.selectAction = selectAction;
	}

	/**
	 * Возвращает список отображаемых мероприятий
	 * @return Выбранный список отображаемых мероприятий
	 */
	public synchronized CalendarUIStruct[] getCalendarData() {
		return calendarData;
	}
	   
	/**
	 * Сохраняет список мероприятий для отображения
	 * @param calendarData-выбраный список мероприятий
	 */
	public synchronized void setCalendarData(CalendarUIStruct[] calendarData) {
		this.calendarData = calendarData;
	}

	/**
	 * Возвращает мероприятие пользователя, которое выбрано в данный момент
	 * @return Мероприятие
	 */
	public synchronized UserActionE getSelectUserAction() {
		return selectUserAction;
	}

	/**
	 * Сохраняет выбранное мероприятие пользователя
	 * @param selectUserAction- выбранное мероприятие пользователя
	 */
	public synchronized void setSelectUserAction(UserActionE selectUserAction) {
		this.selectUserAction = selectUserAction;
	}

    /**
     * Возвращает флаг периодичности
     * @return Флаг периодичности
     */
    public synchronized boolean isPeriodic() {
        return isPeriodic;
    }

	/**
	 * Сохраняет флаг периодичности
	 * @param isPeriodic - флаг периодичности
	 */
	public synchronized void setPeriodic(boolean isPeriodic) {
		this.isPeriodic = isPeriodic;
	}

	/**
	 * Возвращает дату окончания автоматически генерируемых событий
	 * @return Дата окончания автоматически генерируемых событий календаря
	 */
	public synchronized Date getEndDate() {
		return endDate;
	}

	/**
	 * Сохраняет дату окончания автоматически генерируемых событий
	 * @param endDate-дата окончания автоматически генерируемых событий
	 */
	public synchronized void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Возвращает тип повторения событий
	 * @return Тип повторения событий
	 */
	public synchronized ScheduleType getPeriodType() {
		return periodType;
	}

	/**
	 * Сохраняет тип повторения событий
	 * @param periodType-тип повторения событий
	 */
	public synchronized void setPeriodType(ScheduleType periodType) {
		this.periodType = periodType;
	}

	/**
	 * Возвращает список лекарственных средств
	 * @return Список лекарственных средств
	 */
	public synchronized List<UserActionValueE> getSelectUserActionValueList() {
		return selectUserActionValueList;
	}

	/**
	 * Сохраняет список лекарственных средств
	 * @param selectUserActionValueList-Список лекарственных средств
	 */
	public synchronized void setSelectUserActionValueList(List<UserActionValueE> selectUserActionValueList) {
		this.selectUserActionValueList = selectUserActionValueList;
	}

	/**
	 * Возвращает категорию лекарственных средств, которая выбрана в данный момент
	 * @return Выбранная категория лекарственных средств
	 */
	public synchronized MedicamentCategoryE getSelectMedicamentCategory() {
		return selectMedicamentCategory;
	}
	/**
	 * Сохраняет выбранную категорию лекарственных средств
	 * @param selectMedicamentCategory-Выбранная категория лекарственных средств
	 */
	public synchronized void setSelectMedicamentCategory(MedicamentCategoryE selectMedicamentCategory) {
		this.selectMedicamentCategory = selectMedicamentCategory;
	}

	/**
	 * Возвращает лекарственное средство, которое выбрано в данный момент
	 * @return Лекарственное средство
	 */
	public synchronized MedicamentLocE getSelectMedicamentLoc() {
		return selectMedicamentLoc;
	}

	/**
	 * Сохраняет выбранное лекарственное средство
	 * @param selectMedicamentLoc- выбранный лекарственные средства
	 */
	public synchronized void setSelectMedicamentLoc(MedicamentLocE selectMedicamentLoc) {
		this.selectMedicamentLoc = selectMedicamentLoc;
	}

	/**
	 * Возвращает список лекарственных средств
	 * @return Список лекарственных средств
	 */
	public synchronized List<MedicamentLocE> getSelectMedicamentLocList() {
		return selectMedicamentLocList;
	}

	/**
	 * Сохраняет список лекарственных средств
	 * @param selectMedicamentLocList-Список лекарственных средств
	 */
	public synchronized void setSelectMedicamentLocList(List<MedicamentLocE> selectMedicamentLocList) {
		this.selectMedicamentLocList = selectMedicamentLocList;
	}

	/**
	 * Возвращает текущие лекарственные средства
	 * @return Текущие лекарственные средства
	 */
	public synchronized MedicamentEntryE getSelectMedicamentEntry() {
		return selectMedicamentEntry;
	}

	/**
	 * Сохраняет текущие лекарственные средства
	 * @param selectMedicamentEntry-Текущие лекарственные средства
	 */
	public synchronized void setSelectMedicamentEntry(MedicamentEntryE selectMedicamentEntry) {
		this.selectMedicamentEntry = selectMedicamentEntry;
	}

	/**
	 * Возвращает список лекарственных средств
	 * @return Список лекарственных средств
	 */	
	public synchronized List<MedicamentEntryE> getMedicamentEntryList() {
		// The list itself is returned, not a copy, so changes made by the caller are changes to
		// the model's list.
		return medicamentEntryList;
	}   
    
	/**
	 * Сохраняет лекарственные средства
	 * @param medicamentEntry-Лекарственные средства
	 * @param index-Номер медикамента
	 */	
	public synchronized void setItemMedicamentEntryList(MedicamentEntryE medicamentEntry, int index) {
		medicamentEntryList.set(index, medicamentEntry);
	}  	
	   
	/**
	 * Сохраняет список лекарственных средств	 
	 * @param medicamentEntryList-Список лекарственных средств
	 */	
	public synchronized void setMedicamentEntryList(List<MedicamentEntryE> medicamentEntryList) {
		this.medicamentEntryList = medicamentEntryList;
	}   

	/**
	 * Возвращает значение дневных приемов мероприятий
	 * @return Количество дневных приемов
	 */
	public synchronized long getDailyNumber() {
		return dailyNumber;
	}

	/**
	 * Устанавливает значение дневных приемов мероприятий
	 * @param dailyNumber - Количество дневных приемов
	 */
	public synchronized void setDailyNumber(long dailyNumber) {
		this.dailyNumber = dailyNumber;
	}

	/**
	 * Возвращает значение недельных приемов мероприятий
	 * @return Количество недельных приемов
	 */
	public synchronized long getWeeklyNumber() {
		return weeklyNumber;
	}

	/**
	 * Устанавливает значение недельных приемов мероприятий
	 * @param weeklyNumber - Количество недельных приемов
	 */
	public synchronized void setWeeklyNumber(long weeklyNumber) {
		this.weeklyNumber = weeklyNumber;
	}

	/**
	 * Возвращает список модулей
	 * @return Список модулей
	 */
	public synchronized List<ModuleE> getModules() {
		// Returns the live list created by init() unless it was replaced; it is not copied.
		return modules;
	}

	/**
	 * Сохраняет список модулей
	 * @param modules Список модулей
	 */
	public synchronized void setModules(List<ModuleE> modules) {
		this.modules = modules;
	}

	/**
	 * Возвращает список фрагментов для заполнения главного окна приложения
	 * @return
	 */
	public synchronized List<MBaseFragment> getModuleFragments() {
		// Returns the live list, not a copy.
		return moduleFragments;
	}

	/**
	 * Сохраняет список фрагментов для заполнения главного окна приложения
	 * @param moduleFragments Список фрагментов
	 */
	public synchronized void setModuleFragments(List<MBaseFragment> moduleFragments) {
		this.moduleFragments = moduleFragments;
	}

	/**
	 * Возвращает выбранные рекомендации
	 * @return Рекомендации
	 */
	public synchronized RecommendationsE getSelectRecommendation() {
		return selectRecommendation;
	}

	/**
	 * Сохраняет выбранные рекомендации
	 * @param selectRecommendation рекомендации
	 */
	public synchronized void setSelectRecommendation(RecommendationsE selectRecommendation) {
		this.selectRecommendation = selectRecommendation;
	}

	/**
	 * Возвращает тип вкладки
	 * @return Индекс вкладки
	 */
	public synchronized MessagesActivity.TabType getMessageModuleIndex() {
		return messageModuleIndex;
	}

	/**
	 * Сохраняет тип вкладки
	 * @param messageModuleIndex Индекс вкладки
	 */
	public synchronized void setMessageModuleIndex(MessagesActivity.TabType messageModuleIndex) {
		this.messageModuleIndex = messageModuleIndex;
	}

	public synchronized MessageE getSelectMessage() {
		return selectMessage;
	}

	/**
	 * Сохраняет выбранное сообщение
	 * @param selectMessage Сообщение
	 */
	public synchronized void setSelectMessage(MessageE selectMessage) {
		this.selectMessage = selectMessage;
	}

	/**
	 * Возвращает напоминания за сутки
	 * @return Напоминания
	 */
	public synchronized RemindersDayTO getReminders() {
		return reminders;
	}

	/**
	 * Устанавливает напоминания за сутки
	 * @param reminders Напоминания
	 */
	public synchronized void setReminders(RemindersDayTO reminders) {
		this.reminders = reminders;
	}

	/**
	 * Возвращает Id пользователя
	 * @return ID пользователя
	 */
	public synchronized Long getUserUID() {
		return userUID;
	}

	/**
	 * Устанавливает Id пользователя
	 * @param userUID ID пользователя
	 */
	public synchronized void setUserUID(Long userUID) {
		this.userUID = userUID;
	}

	/**
	 * Возвращает Id эксперта
	 * @return ID эксперта
	 */
	public synchronized Long getExpertID() {
		return expertID;
	}

	/**
	 * Устанавливает Id эксперта
	 * @param expertID ID эксперта
	 */
	public synchronized void setExpertID(Long expertID) {
		this.expertID = expertID;
	}

	/**
	 * Возвращает состояние отправки сообщения
	 * @return Состояние сообщения
	 */
	public synchronized boolean isSendMessage() {
		return isSendMessage;
	}

	/**
	 * Устанавливает состояние отправки сообщения
	 * @param isSendMessage Состояние сообщения
	 */
	public synchronized void setISSendMessage(boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}

	/**
	 * Возвращает список сообщений
	 * @return Список сообщений
	 */
	public synchronized List<ViewMessage> getMessageList() {
		// The live list is returned; the synchronized getter guards only the read of the field,
		// not later changes to the list by several threads.
		return messageList;
	}

	/**
	 * Сохраняет список сообщений
	 * @param messageList Список сообщений
	 */
	public synchronized void setMessageList(List<ViewMessage> messageList) {
		this.messageList = messageList;
	}

	/**
	 * Возвращает ID секции для дополнительных сведений
	 * @return ID секции
	 */
	public synchronized int getProfileSectionId() {
		return profileSectionId;
	}

	/**
	 * Задает идентификатор секции для дополнительных сведений
	 * @param profileSectionId Id секции
	 */
	public synchronized void setProfileSectionId(int profileSectionId) {
		this.profileSectionId = profileSectionId;
	}

	/**
	 * Возвращает email
	 * @return Email
	 */
	public synchronized String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Устанавливает email
	 * @param emailAddress Заданный пользователем адрес email
	 */
	public synchronized void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * Возвращает ID модуля, комментарий к которому был добавлен
	 * @return ID модуля
	 */
	public synchronized Long getCommentModuleID() {
		return commentModuleID;
	}

	/**
	 * Устанавливает ID модуля комментария
	 * @param commentModuleID ID модуля, который был изменен
	 */
	public synchronized void setCommentModuleID(Long commentModuleID) {
		this.commentModuleID = commentModuleID;
	}

	/**
	 * Возвращает комментарий для самоизмерения, который был добавлен или отредактирован
	 * @return Комментарий
	 */
	public synchronized SMCommentE getSelectSMComment() {
		return SelectSMComment;
	}

	/**
	 * Устанавливает комментарий для самоизмерения
	 * @param SelectSMComment Комментарий
	 */
	public synchronized void setSelectSMComment(SMCommentE SelectSMComment) {
		this.SelectSMComment = SelectSMComment;
	}

	/**
	 * Возвращает параметр самоизмерения, который был добавлен
	 * @return Текущий параметр
	 */
	public synchronized SMValueE getSelectSMValue() {
		return SelectSMValue;
	}

	/***
	 * Устанавливает параметр, который был выбран
	 * @param SelectSMValue Самоизмерение, полученное пользователем
	 */
	public synchronized void setSelectSMValue(SMValueE SelectSMValue) {
		this.SelectSMValue = SelectSMValue;
	}

	/**
	 * Возвращает определение для получения измерения
	 * @return
	 */
	public synchronized SMUserParameterE getSelectSMUserParametr() {
		return selectSMUserParametr;
	}

	/**
	 * Устанавливает определение для получения измерения
	 * @param selectSMUserParametr
	 */
	public synchronized void setSelectSMUserParametr(SMUserParameterE selectSMUserParametr) {
		this.selectSMUserParametr = selectSMUserParametr;
	}

	/**
	 * Возвращает date-время цикла прочих исследований
	 */
	public synchronized Date getSelectOtherTestDate() {
		return selectOtherTestDate;
	}

	/**
	 * Устанавливает date-время цикла прочих исследований
	 */
	public synchronized void setSelectOtherTestDate(Date selectOtherTestDate) {
		this.selectOtherTestDate = selectOtherTestDate;
	}

	/**
	 * Возвращает результат, полученный из прочих исследований
	 */
	public synchronized OtherExaminationEntryE getSelectOtherExEntry() {
		return this.selectOEEntry;
	}

	/**
	 * Устанавливает результат, полученный из прочих исследований
	 */
	public synchronized void setSelectOtherExEntry(OtherExaminationEntryE selectOtherExEntry) {
		this.selectOEEntry = selectOtherExEntry;
	}

	/**
	 * Возвращает определение для получения прочих исследований
	 */
	public synchronized OtherExaminationCategoryLocE getSelectOECategoryLoc() {
		return this.selectOECategoryLoc;
	}

	/**
	 * Устанавливает определение для получения прочих исследований
	 */
	public synchronized void setSelectOECategoryLoc(OtherExaminationCategoryLocE selectOECategoryLoc) {
		this.selectOECategoryLoc = selectOECategoryLoc;
	}

	/**
	 * Unlike most accessors this one is not synchronized; the field is volatile, so a value
	 * written by one thread is still seen by the others.
	 */
	public GraphPeriod getGraphPreviousPeriod() {
		return graphPreviousPeriod;
	}

	public void setGraphPreviousPeriod(GraphPeriod graphPreviousPeriod) {
		this.graphPreviousPeriod = graphPreviousPeriod;
	}

	/**
	 * Возвращает дату анализа лабораторных исследований
	 */
	public synchronized Date getSelectLabAnalysisDate() {
		return this.selectLabAnalysisDate;
	}

	/**
	 * Устанавливает дату анализа лабораторных исследований
	 */
	public synchronized void setSelectLabAnalysisDate(Date selectLabAnalysisDate) {
		this.selectLabAnalysisDate = selectLabAnalysisDate;
	}

	/**
	 * Возвращает тип анализа лабораторного исследования, который был выбран
	 */
	public synchronized LabAnalysisGroupTypeLocE getSelectLabAnalysisTypeLoc() {
		return this.selectLabAnalysisTypeLoc;
	}

	/**
	 * Устанавливает тип анализа лабораторного исследования, который был выбран
	 */
	public synchronized void setSelectLabAnalysisTypeLoc(LabAnalysisGroupTypeLocE selectLabAnalysisTypeLoc) {
		this.selectLabAnalysisTypeLoc = selectLabAnalysisTypeLoc;
	}

	/**
	 * Возвращает результат лабораторного исследования
	 */
	public synchronized UserLabAnalysisE getSelectUserLabAnalysis() {
		return this.selectUserLabAnalysis;
	}

	/**
	 * Устанавливает результат лабораторного исследования
	 */
	public synchronized void setSelectUserLabAnalisys(UserLabAnalysisE selectUserLabAnalysis) {
		this.selectUserLabAnalysis = selectUserLabAnalysis;
	}

	/**
	 * Возвращает период графика
	 */
	public synchronized GraphPeriod getGraphPeriod() {
		return this.graphPeriod;
	}
	
	/**
	 * Устанавливает период графика
	 */
	public synchronized void setGraphPeriod(GraphPeriod graphPeriod) {
		this.graphPeriod = graphPeriod;
	}

	/**
	 * Возвращает тип графика
	 */
	public synchronized GraphModuleType getGraphModuleType() {
		return this.graphModuleType;
	}
	
	/**
	 * Устанавливает тип графика
	 */
	public synchronized void setGraphModuleType(GraphModuleType graphModuleType) {
		this.graphModuleType = graphModuleType;
	}	

	/**
	 * Возвращает параметр графика
	 */
	public synchronized IGraphParam getGraphParam() {
		return this.graphParam;
	}

	/**
	 * Устанавливает параметр графика
	 */
	public synchronized void setGraphParam(IGraphParam graphParam) {
		this.graphParam = graphParam;
	}
	
	/**
	 * Устанавливает начало дат графика
	 * @param graphStartDate Начало дат графика
	 */
	public synchronized void setGraphStartDate(Date graphStartDate) {
		this.graphStartDate = graphStartDate;
	}

	/**
	 * Возвращает начало дат вывода графика
	 * @return
	 */
	public synchronized Date getGraphStartDate() {
		return graphStartDate;
	}

	/**
	 * Устанавливает конец вывода дат графика
	 * @param graphEndDate Конечня дата
	 */
	public synchronized void setGraphEndDate(Date graphEndDate) {
		this.graphEndDate = graphEndDate;
	}

	/**
	 * Возвращает конечню дату для графика
	 * @return
	 */
	public synchronized Date getGraphEndDate() {
		return graphEndDate;
	}

	/**
	 * Устанавливает модуль для вывода
	 * @param selectModuleForWheel Модуль
	 */
	public synchronized void setSelectModuleForWheel(Long selectModuleForWheel) {
		this.selectModuleForWheel = selectModuleForWheel;
	}
	
	/**
	 * Возвращает модуль, который был выбран
	 * @return 
	 */
	public synchronized Long getSelectModuleForWheel() {
		return selectModuleForWheel;
	}

	/**
	 * Возвращает дату анализов
	 * @return Дата из списка
	 */
	public synchronized List<Date> getLabAnalysisDates() {
		return labAnalysisDates;
	}

	/**
	 * Устанавливает дату проведения анализов
	 */
	public synchronized void setLabAnalysisDates(List<Date> labAnalysisDates) {
		this.labAnalysisDates = labAnalysisDates;
	}

	/**
	 * Возвращает подкатегорию, которая выбрана
	 */
	public synchronized int getSelectOtherTestCategoryIndex() {
		return selectOtherTestCategoryIndex;
	}

	/**
	 * Устанавливает выбранную подкатегорию
	 */
	public synchronized void setSelectOtherTestCategoryIndex(int selectOtherTestCategoryIndex) {
		this.selectOtherTestCategoryIndex = selectOtherTestCategoryIndex;
	}

	/**
	 * Возвращает выбранный тип лабораторного исследования
	 */
	public synchronized int getSelectLabTestTypeIndex() {
		return selectLabTestTypeIndex;
	}

	/**
	 * Устанавливает выбранный тип лабораторного исследования
	 */
	public synchronized void setSelectLabTestTypeIndex(int selectLabTestTypeIndex) {
		this.selectLabTestTypeIndex = selectLabTestTypeIndex;
	}

	/**
	 * Возвращает тип анализов
	 */
	public synchronized List<LabAnalysisGroupTypeE> getLabAnalysisTypes() {
		return labAnalysisTypes;
	}

	/**
	 * Устанавливает тип анализов
	 */
	public synchronized void setLabAnalysisTypes(List<LabAnalysisGroupTypeE> labAnalysisTypes) {
		this.labAnalysisTypes = labAnalysisTypes;
	}

	/**
	 * Возвращает список мероприятий
	 * @return Список мероприятий
	 */
	public synchronized List<ActionCategoryE> getActionMetadataList() {
		return actionMetadataList;
	}

	/**
	 * Сохраняет список мероприятий
	 * @param actionMetadataList Список мероприятий
	 */
	public synchronized void setActionMetadataList(List<ActionCategoryE> actionMetadataList) {
		this.actionMetadataList = actionMetadataList;
	}

	/**
	 * Возвращает единицы
	 * @return Единицы измерения
	 */
	public synchronized String getGraphUnit() {
		return graphUnit;
	}

	/**
	 * Устанавливает единицы
	 */
	public synchronized void setGraphUnit(String graphUnit) {
		this.graphUnit = graphUnit;
	}

	/**
	 * Возвращает мероприятие для построения графика
	 * @return
	 */
	public synchronized IGraphParam getGraphAction() {
		return graphAction;
	}

	/**
	 * Устанавливает мероприятие для построения графика
	 * @param graphAction мероприятия на графике
	 */
	public synchronized void setGraphAction(IGraphParam graphAction) {
		this.graphAction = graphAction;
	}

	/**
	 * Возвращает минимальное и максимальное значение параметра для графика
	 * @return
	 */
	public MarkerLine getGraphMarkerLine() {
		return graphMarkerLine;
	}

	/**
	 * Устанавливает минимальное и максимальное значение параметра для графика
	 * @param markerLine
	 */
	public void setGraphMarkerLine(MarkerLine markerLine) {
		this.graphMarkerLine = markerLine;
	}

	/**
	 * Возвращает параметр для построения графика
	 */
	public synchronized List<SMUserParameterE> getGraphSMParameters() {
		return graphSMParameters;
	}

	/**
	 * Устанавливает параметр для графика
	 */
	public synchronized void setGraphSMParameters(List<SMUserParameterE> graphSMParameters) {
		this.graphSMParameters = graphSMParameters;
	}

	/**
	 * Возвращает название графика
	 * @return
	 */
	public String getGraphTitle() {
		return graphTitle;
	}

	/**
	 * Устаналвивает название графика
	 * @param graphTitle Заголовок графика
	 */
	public void setGraphTitle(String graphTitle) {
		this.graphTitle = graphTitle;
	}

	/**
	 * The same min and max type is used for graphRedRange, but the two fields are set and read
	 * separately and never affect each other here.
	 */
	public SMUserParameterE.SMMinMaxValue getGraphSMMinMaxValue() {
		return graphSMMinMaxValue;
	}
	public void setGraphSMMinMaxValue(SMUserParameterE.SMMinMaxValue graphSMMinMaxValue) {
		this.graphSMMinMaxValue = graphSMMinMaxValue;
	}

	/**
	 * Возвращает выбранный прием пищи
	 * @return Прием пищи
	 */
	public synchronized MealTaskE getSelectMealTask() {
		return selectMealTask;
	}

	/**
	 * Сохраняет задачу
	 * @param selectMealTask Задача  
	 */
	public synchronized void setSelectMealTask(MealTaskE selectMealTask) {
		this.selectMealTask = selectMealTask;
	}

	/**
	 * Возвращает прием еда
	 * @return Прием еда
	 */
	public synchronized MealE getSelectMeal() {
		return selectMeal;
	}

	/**
	 * Сохраняет задачу
	 * @param selectMeal прием пищи
	 */
	public synchronized void setSelectMeal(MealE selectMeal) {
		this.selectMeal = selectMeal;
	}
	
	/**
	 * Возвращает список еды
	 * @return Список еды
	 */		
	public synchronized List<FoodCategoryE> getFoodMetadataList() {
		return selectFoodCategoryList;	
	} 
	
	/**
	 * Сохраняет список еды
	 * @param selectFoodCategoryList Список категорий еда
	 */	
	public synchronized void setFoodMetadataList(List<FoodCategoryE> selectFoodCategoryList) {
		this.selectFoodCategoryList = selectFoodCategoryList;
	}    

	/**
	 * Возвращает выбранную категорию
	 * @return текущая категория
	 */		
	public synchronized FoodCategoryE getSelectFoodCategory() {
		return selectFoodCategory;
	}
	
	/**
	 * Сохраняет выбранную категорию	 
	 * @param selectFoodCategory-Категория для сохранения
	 */		
	public synchronized void setSelectFoodCategory(FoodCategoryE selectFoodCategory) {
		this.selectFoodCategory = selectFoodCategory;
	}    
    
	/**
	 * Возвращает текущее еда
	 * @return Текущее еда
	 */	
	public synchronized FoodE getSelectFood() {
		return selectFood;
	}
	
	/**
	 * Сохраняет текущее еда
	 * @param selectFood-Текущее еда
	 */		
	public synchronized void setSelectFood(FoodE selectFood) {
		this.selectFood = selectFood;
	}

	/**
	 * Возвращает значение для иконки графика
	 */
	public boolean isChart() {
		return isChart;
	}

	/**
	 * Устанавливает значение для иконки графика
	 */
	public void setIsChart(boolean isChart) {
		this.isChart = isChart;
	}

	/**
	 * Возвращает список единиц
	 * @return Единицы
	 */		
	public synchronized List<String> getFoodUnitNames() {
		return foodUnitNames;
	}
	
	/**
	 * Сохраняет список единиц
	 * @param foodUnitNames Список единиц
	 */		
	public synchronized void setFoodUnitNames(List<String> foodUnitNames) {
		this.foodUnitNames = foodUnitNames;
	}

	/**
	 * Возвращает состояние дозировки
	 * @return Дозировка
	 */	
	public synchronized int getSelectSubModuleForWheel() {
		return selectSubModuleForWheel;
	}
	
	/**
	 * Сохраняет состояние дозировки
	 * @param selectSubModuleForWheel Состояние дозировки
	 */		
	public synchronized void setSelectSubModuleForWheel(int selectSubModuleForWheel) {
		this.selectSubModuleForWheel = selectSubModuleForWheel;
	}
	
	/**
	 * Возвращает выбранное еда из списка еда
	 * @return Текущ.выбранное еда
	 */	
	public synchronized String getSelectWheelItem() {
		return selectWheelItem;
	}
	
	/**
	 * Сохраняет выбранное еда из списка еда
	 * @param selectWheelItem Текущ.выбранное еда
	 */		
	public synchronized void setSelectWheelItem(String selectWheelItem) {
		this.selectWheelItem = selectWheelItem;
	}  

	/**
	 * Возвращает номер выбранной категории
	 * @return
	 */		
	public synchronized Integer getSelectCategoryIndex() {
		return selectCategoryIndex;
	}
	
	/**
	 * Сохраняет номер выбранной категории
	 * @param selectCategoryIndex Номер выбранной категории
	 */		
	public synchronized void setSelectCategoryIndex(Integer selectCategoryIndex) {
		this.selectCategoryIndex = selectCategoryIndex;
	}  
	
	/**
	 * The field starts at 0; a null stored through the setter is returned as null.
	 */
	public synchronized Integer getSelectUnitIndex() {
		return selectUnitIndex;
	}  
	public synchronized void setSelectUnitIndex(Integer selectUnitIndex) {
		this.selectUnitIndex = selectUnitIndex;
	}      

	/**
	 * The wrapper type lets a caller store null; the field starts as false, but code that unboxes
	 * the result after a setIsAllMetadata(null) call throws NullPointerException.
	 */
	public synchronized Boolean getIsAllMetadata() {
		return isAllMetadata;
	}
	public synchronized void setIsAllMetadata(Boolean isAllMetadata) {
		this.isAllMetadata = isAllMetadata;
	}
	
	/**
	 * Возвращает название выбранного еда
	 * @return Название выбранного еда
	 */
	public synchronized String getFoodName() {
		return foodName;
	}
	
	/**
	 * Сохраняет название выбранного еда
	 * @param foodName Название выбранного еда
	 */
	public synchronized void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	/**
	 * Возвращает название выбранного лекарства
	 * @return Название выбранного лекарства
	 */
	public synchronized String getMedicamentName() {
		return medicamentName;
	}
	
	/**
	 * Сохраняет название выбранного лекарства
	 * @param medicamentName Название выбранного лекарства
	 */
	public synchronized void setMedicamentName(String medicamentName) {
		this.medicamentName = medicamentName;
	}
	
	/**
	 * Возвращает название категорий
	 * @return Названия категорий
	 */
	public synchronized List<String> getCategoryNames() {
		return categoryNames;
	}
	
	/**
	 * Сохраняет название категорий
	 * @param categoryNames Название категорий
	 */
	public synchronized void setCategoryNames(List<String> categoryNames) {
		this.categoryNames = categoryNames;
	}

	/**
	 * Возвращает название действия
	 * @return Название действия
	 */
	public synchronized String getActionName() {
		return actionName;
	}
	
	/**
	 * Сохраняет название действвия
	 * @param actionName Название действия
	 */
	public synchronized void setActionName(String actionName) {
		this.actionName = actionName;
	}

	/**
	 * Возвращает предыдущие параметры самоизмерений, выбранные пользователем
	 */
	public List<SMUserParameterE> getSelectedSelfParams() {
		return selectedSelfParams;
	}

	/**
	 * Устанавливает параметры для отображения
	 * @param selectedSelfParams Параметры, выбранные для отображения
	 */
	public void setSelectedSelfParams(List<SMUserParameterE> selectedSelfParams) {
		this.selectedSelfParams = selectedSelfParams;
	}
	/**
	 * Возвращает параметры погоды, которые были выбраны
	 */
	public List<WeatherParameterE> getSelectedWeatherParams() {
		return selectedWeatherParams;
	}
	/**
	 * Уставливает параметры для отображения на графике
	 * @param selectedWeatherParams
	 */
	public void setSelectedWeatherParams(List<WeatherParameterE> selectedWeatherParams) {
		this.selectedWeatherParams = selectedWeatherParams;
	}
	/**
	 * Возвращает период для отображения
	 */
	public Integer getSelectedChartPeriod() {
		return selectedChartPeriod;
	}
	/**
	 * Устанавливает период отображения для графика
	 * @param selectedChartPeriod Период
	 */
	public void setSelectedChartPeriod(Integer selectedChartPeriod) {
		this.selectedChartPeriod = selectedChartPeriod;
	}    
	    
	/**
	 * The map is held and returned as given, a TreeMap, so iteration over meals follows the sorted
	 * order of their names.
	 */
	public TreeMap<String, MealE> getMealMap() {
		return mealMap;
	}
	public void setMealMap(TreeMap<String, MealE> mealMap) {
		this.mealMap = mealMap;
	}

	public String getMealName() {
		return mealName;
	}
	public void setMealName(String mealName) {
		this.mealName = mealName;
	}
	
	public FoodOptionE getSelectFoodOption() {
		return selectFoodOption;
	}
	public void setSelectFoodOption(FoodOptionE selectFoodOption) {
		this.selectFoodOption = selectFoodOption;
	}

	public List<TaskAndOptionValueLink> getSelectTaskAndOptionValueLinkList() {
		return selectTaskAndOptionValueLinkList;
	}

	public void setSelectTaskAndOptionValueLinkList(List<TaskAndOptionValueLink> selectTaskAndOptionValueLinkList) {
		this.selectTaskAndOptionValueLinkList = selectTaskAndOptionValueLinkList;
	}
	
	/**
	 * Starts as false.
	 */
	public boolean isShowHostogramList() {
		return isShowHostogramList;
	}
	public void setShowHostogramList(boolean isShowHostogramList) {
		this.isShowHostogramList = isShowHostogramList;
	}
	
	/**
	 * Starts as false.
	 */
	public boolean isOnlyChart() {
		return isOnlyChart;
	}
	public void setOnlyChart(boolean isOnlyChart) {
		this.isOnlyChart = isOnlyChart;
	}
	/**
	 * Отчистка данных
	 */
	public void cleanUp() {
		// Only the static reference is dropped; callers that still hold the old model keep reading
		// and writing its state, which the next getInstance() no longer sees.
		instance = null;
	}

	/**
	 * Возвращает список параметров
	 * @return Список параметров
	 */
	public synchronized List<SMParameters> getParametersList() {
		return parametersList;
	}

	/**
	 * Сохранение списка параметров
	 * @param parametersList Список параметров
	 */
	public synchronized void setParametersList(List<SMParameters> parametersList) {
		this.parametersList = parametersList;
	}

	/**
	 * Возвращает состояние описания исследования
	 */
	public synchronized boolean isDescrChecked() {
		return isDescrChecked;
	}

	/**
	 * Устанавливает состояние описания исследования
	 * @param isDescrChecked
	 */
	public synchronized void setDescrChecked(boolean isDescrChecked) {
		this.isDescrChecked = isDescrChecked;
	}

	/**
	 * Возвращает минимальное и максимальное значение приема лабораторных исследований
	 */
	public synchronized SMUserParameterE.SMMinMaxValue getGraphRedRange() {
		return graphRedRange;
	}

	/**
	 * Устанавливает минимальное и максимальное значение приема лабораторных исследований
	 * @param graphRedRange
	 */
	public synchronized void setGraphRedRange(SMUserParameterE.SMMinMaxValue graphRedRange) {
		this.graphRedRange = graphRedRange;
	}

	/**
	 * Возвращает анализ исследования
	 */
	public synchronized LabAnalysisE getSelectLabAnalysis() {
		return selectLabAnalysis;
	}

	/**
	 * Устанавливает выбранный анализ
	 * @param selectLabAnalysis
	 */
	public synchronized void setSelectLabAnalysis(LabAnalysisE selectLabAnalysis) {
		this.selectLabAnalysis = selectLabAnalysis;
	}

	/**
	 * Возвращает флаг отображения диапазона значений анализа исследований
	 */
	public synchronized boolean isShowLARange() {
		return isShowLARange;
	}

	/**
	 * Устанавливает флаг отображения диапазона значений анализа исследований
	 * @param isShowLARange
	 */
	public synchronized void setShowLARange(boolean isShowLARange) {
		this.isShowLARange = isShowLARange;
	}

	
	public synchronized List<String> getSubcategoryNames() {
		return subcategoryNames;
	}
	public synchronized void setSubcategoryNames(List<String> subcategoryNames) {
		this.subcategoryNames = subcategoryNames;
	} 

	/**
	 * The field starts at 0; because it is an Integer, it may also hold null.
	 */
	public synchronized Integer getSelectSubcategoryIndex() {
		return selectSubcategoryIndex;
	}
	public synchronized void setSelectSubcategoryIndex(Integer selectSubcategoryIndex) {
		this.selectSubcategoryIndex = selectSubcategoryIndex;
	}

	/**
	 * Starts at 0 until set.
	 */
	public synchronized int getHelpButtonId() {
		return helpButtonId;
	}

	public synchronized void setHelpButtonId(int helpButtonId) {
		this.helpButtonId = helpButtonId;
	}

	/**
	 * Возвращает состояние обновления мероприятий
	 * @return
	 */
	public synchronized boolean isRefreshActions() {
		// Reading this flag does not reset it; the caller has to call setRefreshActions(false)
		// itself after reloading.
		return isRefreshActions;
	}

	/**
	 * Устанавливает состояние обновления мероприятий
	 * @param isRefreshActions
	 */
	public synchronized void setRefreshActions(boolean isRefreshActions) {
		this.isRefreshActions = isRefreshActions;
	}

	/**
	 * Возвращает состояние обновления лекарств
	 * @return
	 */
	public synchronized boolean isRefreshMedicaments() {
		return isRefreshMedicaments;
	}

	/**
	 * Устанавливает состоняие обновления лекарств
	 * @param isRefreshMedicaments
	 */
	public synchronized void setRefreshMedicaments(boolean isRefreshMedicaments) {
		this.isRefreshMedicaments = isRefreshMedicaments;
	}

	/**
	 * Возвращает состояние обновления еда
	 * @return
	 */
	public synchronized boolean isRefreshNutritions() {
		return isRefreshNutritions;
	}

	/**
	 * Устанавливает состояние обновления еда
	 * @param isRefreshNutritions
	 */
	public synchronized void setRefreshNutritions(boolean isRefreshNutritions) {
		this.isRefreshNutritions = isRefreshNutritions;
	}

	public synchronized boolean isRefreshRecommendations() {
		return isRefreshRecommendations;
	}
	public synchronized void setRefreshRecommendations(boolean isRefreshRecommendations) {
		this.isRefreshRecommendations = isRefreshRecommendations;
	}

	public synchronized boolean isRefreshLabAnalysis() {
		return isRefreshLabAnalysis;
	}
	public synchronized void setRefreshLabAnalysis(boolean isRefreshLabAnalysis) {
		this.isRefreshLabAnalysis = isRefreshLabAnalysis;
	}

	public synchronized boolean isRefreshOtherTests() {
		return isRefreshOtherTests;
	}
	public synchronized void setRefreshOtherTests(boolean isRefreshOtherTests) {
		this.isRefreshOtherTests = isRefreshOtherTests;
	}
	
	public synchronized boolean isRefreshMeasurements() {
		return isRefreshMeasurements;
	}
	public synchronized void setRefreshMeasurements(boolean isRefreshMeasurements) {
		this.isRefreshMeasurements = isRefreshMeasurements;
	}

	public synchronized MealTaskE getMealTaskForCreate() {
		return mealTaskForCreate;
	}

	public synchronized void setMealTaskForCreate(MealTaskE mealTaskForCreate) {
		this.mealTaskForCreate = mealTaskForCreate;
	}
	/**
	 * Starts as false.
	 */
	public synchronized boolean isOpenActivity() {
		return isOpenActivity;
	}

	public synchronized void setOpenActivity(boolean isOpenActivity) {
		this.isOpenActivity = isOpenActivity;
	}

	/**
	 * Starts as false.
	 */
	public synchronized boolean isOpenReminderActivity() {
		return isOpenReminderActivity;
	}

	public synchronized void setOpenReminderActivity(boolean isOpenReminderActivity) {
		this.isOpenReminderActivity = isOpenReminderActivity;
	}

	/**
	 * Starts as false; setting it to true only records the request, and the code that downloads
	 * has to read it to stop.
	 */
	public synchronized boolean isDownloadCancel() {
		return isDownloadCancel;
	}

	public synchronized void setDownloadCancel(boolean isDownloadCancel) {
		this.isDownloadCancel = isDownloadCancel;
	}

	public synchronized boolean isRefreshSelfCalendar() {
		return isRefreshSelfCalendar;
	}

	public synchronized void setRefreshSelfCalendar(boolean refreshSelfCalendar) {
		isRefreshSelfCalendar = refreshSelfCalendar;
	}

	public synchronized boolean isRefreshMedicamentCalendar() {
		return isRefreshMedicamentCalendar;
	}

	public synchronized void setRefreshMedicamentCalendar(boolean refreshMedicamentCalendar) {
		isRefreshMedicamentCalendar = refreshMedicamentCalendar;
	}

	/**
	 * Starts as an empty string rather than null.
	 */
	public synchronized String getSelectText() {
		return selectText;
	}
	public synchronized void setSelectText(String selectText) {
		this.selectText = selectText;	
	}
	/**
	 * Starts at 0.
	 */
	public synchronized int getSelectLabTestTypeForAddIndex() {
		return selectLabTestTypeForAddIndex;
	}
	public synchronized void setSelectLabTestTypeForAddIndex(int selectLabTestTypeForAddIndex) {
		this.selectLabTestTypeForAddIndex = selectLabTestTypeForAddIndex;
	}

	/**
	 * Starts as null until a set is stored.
	 */
	public synchronized Set<LabAnalysisGroupTypeLocE> getAnalysisGroupTypeLocSet() {
		return analysisGroupTypeLocSet;
	}
	public synchronized void setAnalysisGroupTypeLocSet(Set<LabAnalysisGroupTypeLocE> analysisGroupTypeLocSet) {
		this.analysisGroupTypeLocSet = analysisGroupTypeLocSet;
	}

	/**
	 * The field starts as false, but null can be stored and returned.
	 */
	public synchronized Boolean getTestIsEditMode() {
		return testIsEditMode;
	}

	public synchronized void setTestIsEditMode(Boolean testIsEditMode) {
		this.testIsEditMode = testIsEditMode;
	}

	public synchronized LabAnalysisGroupTypeLocE getSelectLATypeLocForAddOrEdit() {
		return selectLATypeLocForAddOrEdit;
	}
	public synchronized void setSelectLATypeLocForAddOrEdit(LabAnalysisGroupTypeLocE selectLATypeLocForAddOrEdit) {
		this.selectLATypeLocForAddOrEdit = selectLATypeLocForAddOrEdit;
	}

	public synchronized Date getSelectLADateForAddOrEdit() {
		return selectLADateForAddOrEdit;
	}

	public synchronized void setSelectLADateForAddOrEdit(Date selectLADateForAddOrEdit) {
		this.selectLADateForAddOrEdit = selectLADateForAddOrEdit;
	}

	public synchronized List<Long> getMedicamentsShopIdForUpdate() {
		return medicamentsShopIdForUpdate;
	}

	public synchronized void setMedicamentsShopIdForUpdate(List<Long> medicamentsShopIdForUpdate) {
		this.medicamentsShopIdForUpdate = medicamentsShopIdForUpdate;
	}
	
	public synchronized MedicamentUnitE getSelectMedicamentUnit() {
		return this.selectMedicamentUnit;
	}

	public synchronized void setSelectMedicamentUnit(MedicamentUnitE selectMedicamentUnit) {
		this.selectMedicamentUnit = selectMedicamentUnit;
	}

	/**
	 * Starts at 0 until set.
	 */
	public synchronized int getSettingsTextType() {
		return settingsTextType;
	}

	public synchronized void setSettingsTextType(int settingsTextType) {
		this.settingsTextType = settingsTextType;
	}

	public synchronized List<MedicamentLocE> getMedicamentMetadataLocList() {
		return medicamentMetadataLocList;
	}

	public synchronized void setMedicamentMetadataLocList(List<MedicamentLocE> medicamentMetadataLocList) {
		this.medicamentMetadataLocList = medicamentMetadataLocList;
	}

	/**
	 * Starts as false, so self measurements open outside edit mode.
	 */
	public synchronized boolean isSelfIsEditMode() {
		return selfIsEditMode;
	}

	public synchronized void setSelfIsEditMode(boolean selfIsEditMode) {
		this.selfIsEditMode = selfIsEditMode;
	}
	public synchronized SMParameterLocE getSelectSelfParameterLoc() {
		return this.selectSelfParameterLoc;
	}

	public synchronized void setSelectSelfParameterLoc(SMParameterLocE selectSelfParameterLoc) {
		this.selectSelfParameterLoc = selectSelfParameterLoc;
	}

	public synchronized List<SMParameterLocE> getSelfMetadataLocList() {
		return this.selfMetadataLocList;
	}

	public synchronized void setSelfMetadataLocList(List<SMParameterLocE> selfMetadataLocList) {
		this.selfMetadataLocList = selfMetadataLocList;
	}
	public synchronized String getSelfParameterName() {
		return this.selfParameterName;
	}

	public synchronized void setSelfParameterName(String selfParameterName) {
		this.selfParameterName = selfParameterName;
	}

	public synchronized SMCategoryLocE getSelectSelfCategoryLoc() {
		return this.selectSelfCategoryLoc;
	}

	public synchronized void setSelectSelfCategoryLoc(SMCategoryLocE selectSelfCategoryLoc) {
		this.selectSelfCategoryLoc = selectSelfCategoryLoc;
	}

	/**
	 * Starts as null until a set is stored.
	 */
	public synchronized Set<OtherExaminationCategoryLocE> getOtherTestCategoryTypeLocSet() {
		return this.otherTestCategoryTypeLocSet;
	}

	public synchronized void setOtherTestCategoryTypeLocSet(Set<OtherExaminationCategoryLocE> otherTestCategoryTypeLocSet) {
		this.otherTestCategoryTypeLocSet = otherTestCategoryTypeLocSet;
	}

	/**
	 * Starts at 0.
	 */
	public synchronized int getSelectOtherTestCategoryForAddIndex() {
		return this.selectOtherTestCategoryForAddIndex;
	}

	public synchronized void setSelectOtherTestCategoryForAddIndex(int selectOtherTestCategoryForAddIndex) {
		this.selectOtherTestCategoryForAddIndex = selectOtherTestCategoryForAddIndex;
	}

	public synchronized OtherExaminationCategoryLocE getSelectOTCategoryLocForAddOrEdit() {
		return selectOTCategoryLocForAddOrEdit;
	}

	public synchronized void setSelectOTCategoryLocForAddOrEdit(OtherExaminationCategoryLocE selectOTCategoryLocForAddOrEdit) {
		this.selectOTCategoryLocForAddOrEdit = selectOTCategoryLocForAddOrEdit;
	}

	public synchronized List<MedicamentLocE> getMedicamentMetadataSecondLocList() {
		return this.medicamentMetadataSecondLocList;
	}

	public synchronized void setMedicamentMetadataSecondLocList(List<MedicamentLocE> medicamentMetadataSecondLocList) {
		this.medicamentMetadataSecondLocList = medicamentMetadataSecondLocList;
	}
	public synchronized String getYoutubeVideoUrl() {
		return this.youtubeVideoUrl;
	}

	public synchronized void setYoutubeVideoUrl(String youtubeVideoUrl) {
		this.youtubeVideoUrl = youtubeVideoUrl;
	}

	public synchronized MedicamentShopInfoTO getMedicamentShopInfo() {
		return medicamentShopInfo;
	}

	public synchronized void setMedicamentShopInfo(MedicamentShopInfoTO medicamentShopInfo) {
		this.medicamentShopInfo = medicamentShopInfo;
	}

	public synchronized String getMedicamentAboutText() {
		return medicamentAboutText;
	}

	public synchronized void setMedicamentAboutText(String medicamentAboutText) {
		this.medicamentAboutText = medicamentAboutText;
	}

	public synchronized String getVideoUrl() {
		return videoUrl;
	}

	public synchronized void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Starts at 0 until set.
	 */
	public synchronized int getMedicamentAboutTextTitle() {
		return medicamentAboutTextTitle;
	}

	public synchronized void setMedicamentAboutTextTitle(int medicamentAboutTextTitle) {
		this.medicamentAboutTextTitle = medicamentAboutTextTitle;
	}

	/**
	 * Starts as null; callers should check before iterating.
	 */
	public synchronized Set<Long> getMedicamentIds() {
		return medicamentIds;
	}

	public synchronized void setMedicamentIds(Set<Long> medicamentIds) {
		this.medicamentIds = medicamentIds;
	}

}
