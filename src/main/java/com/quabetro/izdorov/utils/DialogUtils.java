/*
 * Builds and shows the app's Android dialogs: confirm, yes/no, OK, list, error, image-picker,
 * check-box and help dialogs, plus three graph selectors for period, unit and parameters. Most
 * methods build a fresh Dialog, wire its buttons to run a caller's Runnable and then close it, and
 * show it at once; the overloads that take resource ids only resolve strings and delegate. The
 * graph selectors instead keep their dialog and list in static fields, so a create method must run
 * before the matching Show method, and a later create replaces the earlier dialog. Period choices
 * write the chosen GraphPeriod and a start date into HPRuntimeModel, and the parameter dialog
 * writes the selected self-measurement and weather parameters there before calling back.
 */
package com.quabetro.izdorov.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.ext.HelpViewEx;
import com.quabetro.izdorov.component.section.SMParameterDialogSection;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameters;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.GraphPeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stateless dialog builders sit beside static fields that hold one period, unit and parameter
 * dialog at a time; those fields are shared by all callers, so building one of these dialogs from
 * a second screen replaces the one held for the first.
 */
public class DialogUtils {

  /**
   * Item type for createListDialog; only getName is read, once per item, to fill the row text.
   */
  public static interface ListDialogItem {
    String getName();
  }

  // --------- period dialog  -----
  private static List<GraphPeriod> graphPeriodList;
  /**
   * Built by createGraphPeriodDialog and shown by ShowGraphPeriodDialog; null until the first
   * create call.
   */
  private static Dialog periodDialog;
  /**
   * Kept from the last createGraphUnitDialog call; only read while that call builds the row names.
   */
  private static List<MedicamentUnitLocE> graphUnitList;
  private static Dialog unitDialog;
  /**
   * Public, and set back to null by dismissParameterDialog, after which ShowGraphParameterDialog
   * needs a fresh createGraphParameterDialog call.
   */
  public static Dialog selfParameterDialog;
  private static ListView periodDialogList;
  private static ListView unitDialogList;
  /**
   * Source for the parameter sections: entries with a self-measurement parameter go to the upper
   * list, all others to the weather list.
   */
  private static List<SMParameters> selfParameterList;
  private static LinearLayout selfList;
  private static LinearLayout weatherList;
  /**
   * sc1 holds the self-measurement sections and sc2 the weather sections; both are rebuilt on
   * every createGraphParameterDialog call.
   */
  private static SectionContainer sc1;
  private static SectionContainer sc2;
  private static LinearLayout weatherParamContent;
  /**
   * Found by initParameterComponents and wired by initParameterListeners, so the components must
   * be looked up first.
   */
  private static Button cancel, ok;
  /**
   * Created in initParameterListeners and handed to each section built in addAllSection, so it
   * must exist before the sections are made.
   */
  private static SCallback checkedItem;
  /**
   * One entry per parameter in list order; cleared at the start of each createGraphParameterDialog
   * so sections from an earlier dialog are not seen by the OK, Cancel and toggle handlers.
   */
  private static List<SMParameterDialogSection> parameterSections = new ArrayList<SMParameterDialogSection>();

  /**
   * View ids for the period toggle buttons; createGraphPeriodsDialog reads a button's id to decide
   * which period it stands for, so each button must carry one of these ids.
   */
  public static final int ID_PERIOD_7_DAYS   = 2001;
  public static final int ID_PERIOD_14_DAYS  = 2002;
  public static final int ID_PERIOD_1_MONTH  = 2003;
  public static final int ID_PERIOD_3_MONTHS = 2004;
  public static final int ID_PERIOD_6_MONTHS = 2005;
  public static final int ID_PERIOD_1_YEAR   = 2006;
  public static final int ID_PERIOD_3_YEARS  = 2007;
  public static final int ID_PERIOD_10_YEAR  = 2008;
  public static final int ID_PERIOD_FULL     = 2009;

  /**
   * Resolves the four strings through the context's resources and delegates; each id must name an
   * existing string or getString throws.
   */
  public static void createAlertDialog(Context context, int title, int message, int positive, int negative, final Runnable positiveAction, final Runnable negativeAction) {
    Resources res = context.getResources();
    createAlertDialog(context, res.getString(title), res.getString(message), res.getString(positive), res.getString(negative), positiveAction, negativeAction);
  }

  /**
   * Either Runnable may be null, in which case its button only closes the dialog, since
   * AlertDialog buttons dismiss on click. Cancelable, so Back closes it without running either
   * action.
   */
  public static void createAlertDialog(Context context, String title, String message, String positive, String negative, final Runnable positiveAction, final Runnable negativeAction) {
    AlertDialog.Builder mBuilder = new AlertDialog.Builder(context).setCancelable(true)
                                           .setTitle(title)
                                           .setMessage(message)
                                           .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                               if (negativeAction != null)
                                                 negativeAction.run();
                                             }
                                           })
                                           .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                               if (positiveAction != null)
                                                 positiveAction.run();
                                             }
                                           });

    // Shown at once and not returned, so callers cannot close it themselves.
    AlertDialog dialog = mBuilder.create();
    dialog.show();
  }

  /**
   * Custom layout dialog that is not cancelable, so Back does nothing and the user must press one
   * of the two buttons to close it.
   */
  public static void createYesNoDialog(Context context, String title, String message, String yesButton, String noButton, final Runnable yes, final Runnable no) {
    final Dialog dialog = new Dialog(context);
    dialog.setContentView(R.layout.dialog_yes_no);
    dialog.setCancelable(false);
    dialog.setTitle(title);

    Button mYesButton = (Button) dialog.findViewById(R.id.yes);
    Button mNoButton = (Button) dialog.findViewById(R.id.no);
    TextView mMessage = (TextView) dialog.findViewById(R.id.message);
    mMessage.setText(message);
    mYesButton.setText(yesButton);
    mNoButton.setText(noButton);
    mYesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The action runs before the dialog closes; a null action just closes it.
        if (yes != null)
          yes.run();
        dialog.cancel();
      }
    });
    mNoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (no != null)
          no.run();
        dialog.cancel();
      }
    });

    dialog.show();
  }

  /**
   * Resource-id variant; strings come from ResourceManager rather than from the passed context.
   */
  public static void createYesNoDialog(Context context, int title, int message, int yesButton, int noButton, final Runnable yes, final Runnable no) {
    createYesNoDialog(context, ResourceManager.getStringValue(title), ResourceManager.getStringValue(message), ResourceManager.getStringValue(yesButton), ResourceManager.getStringValue(noButton), yes, no);
  }

  public static void createYesNoDialog(Context context, String title, String message, final Runnable yes, final Runnable no) {
    // Fills in the shared yes and no labels so callers only supply title and message.
    createYesNoDialog(context, title, message, ResourceManager.getStringValue(R.string.yes_button), ResourceManager.getStringValue(R.string.no_button), yes, no);
  }

  /**
   * Not cancelable, so the OK button is the only way to close it; the title may be null, as the
   * message-only overload passes.
   */
  public static void createOkDialog(Context context, String title, String message, final Runnable ok) {
    final Dialog dialog = new Dialog(context);
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.dialog_ok);
    dialog.setTitle(title);

    ((TextView) dialog.findViewById(R.id.message)).setText(message);
    dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ok != null)
          ok.run();
        dialog.cancel();
      }
    });

    dialog.show();
  }

  /**
   * Builds but does not show a dialog that applies an action to all items or only the current one;
   * the caller must show the returned dialog. The context must be an Activity, because its layout
   * inflater is used.
   */
  public static AlertDialog PeriodicalDialog(Context context, final Runnable AllAction, final Runnable CurrentAction, DialogType type) {
    View view = ((Activity) context).getLayoutInflater().inflate(R.layout.delete_dialog, null);
    String title = null;
    Button ALL = (Button) view.findViewById(R.id.all);
    Button CUR = (Button) view.findViewById(R.id.cur);
    TextView text = (TextView) view.findViewById(R.id.content_text);

    // DELETE keeps the button and message texts from the delete_dialog layout and only sets the
    // title; any other type leaves the title null.
    switch (type) {
      case DELETE:
        title = context.getResources().getString(R.string.delete_all_);
        break;
      case CREATE:
        title = context.getResources().getString(R.string.include_into_schedule);
        ALL.setText(R.string.add_to_scedule);
        CUR.setText(R.string.not_add_to_schedule);
        text.setText(R.string.add_period_meal_task);
        break;
      case CHANGE:
        title = context.getResources().getString(R.string.change_all_);
        ALL.setText(R.string.change_all);
        CUR.setText(R.string.change_current);
        text.setText(R.string.change_period_task);
        break;

      default:
        break;
    }
    // The negative button is the dialog's own Cancel; ALL and CUR are plain views inside the
    // inflated layout, so they need their own listeners and their own close call.
    AlertDialog.Builder mBuilder = new AlertDialog.Builder(context).setCancelable(true)
                                           .setTitle(title)
                                           .setView(view)
                                           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                               dialog.dismiss();

                                             }
                                           });
    // Created before the button listeners so they can capture it and close it after their action
    // runs.
    final AlertDialog dialog = mBuilder.create();

    ALL.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AllAction.run();
        dialog.cancel();
      }
    });
    CUR.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CurrentAction.run();
        dialog.cancel();
      }
    });
    return dialog;
  }

  public static void createOkDialog(final Context context, int title, int message, final Runnable ok) {
    createOkDialog(context, ResourceManager.getStringValue(title), ResourceManager.getStringValue(message), ok);
  }

  public static void createOkDialog(final Context context, int title, String message, final Runnable ok) {
    createOkDialog(context, ResourceManager.getStringValue(title), message, ok);
  }

  /**
   * Passes a null title, so only the message is set.
   */
  public static void createOkDialog(final Context context, int message, final Runnable ok) {
    createOkDialog(context, null, ResourceManager.getStringValue(message), ok);
  }

  public static void createYesNoDialog(Context context, int title, int message, final Runnable yes, final Runnable no) {
    createYesNoDialog(context, ResourceManager.getStringValue(title), ResourceManager.getStringValue(message), yes, no);
  }

  /**
   * Display-only list: names appear in the given order, a null items list gives an empty list, and
   * the title is always the lab_test_parameters string.
   */
  public static void createListDialog(Context context, List<ListDialogItem> items) {
    final Dialog dialog = new Dialog(context);
    dialog.setContentView(R.layout.list_dialog);
    dialog.setCancelable(true);
    dialog.setTitle(R.string.lab_test_parameters);

    ListView list = (ListView) dialog.findViewById(R.id.list);
    List<String> listItems = new ArrayList<String>();
    if (items != null) {
      for (ListDialogItem item : items) {
        listItems.add(item.getName());
      }
    }

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, listItems);
    list.setAdapter(adapter);
    // No choice mode, so tapping a row marks nothing; only Done closes the dialog, besides Back.
    list.setChoiceMode(ListView.CHOICE_MODE_NONE);
    
    
    LinearLayout doneButton = (LinearLayout) dialog.findViewById(R.id.done_button);
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    
    dialog.show();
  }
  
  /**
   * Adds the given toggle buttons to the dialog container and, on click, maps the button's view
   * id, one of the ID_PERIOD_ constants, to a GraphPeriod and to a start date counted back from
   * the model's current date.
   */
  public static void createGraphPeriodsDialog(Context context, final List<ToggleButton> toggleButtons, final SCallback clickAction){
    final HPRuntimeModel runtime = HPRuntimeModel.getInstance();
    final Dialog dialog = new Dialog(context);
    dialog.setContentView(R.layout.dialog_params_selector);
    dialog.setCancelable(true);
    dialog.setTitle(R.string.select_interval);
    
    LinearLayout list = (LinearLayout)dialog.findViewById(R.id.dialog_container);
    for (int i = 0; i < toggleButtons.size(); i++) {
      final ToggleButton button = toggleButtons.get(i);
      button.setOnClickListener(new View.OnClickListener() {          
        @Override
        public void onClick(View switcher) {
          // Example: with a current date of 31 March, ID_PERIOD_1_MONTH gives 28 or 29 February,
          // because Calendar.add clamps the day to the shorter month; ID_PERIOD_7_DAYS gives 24
          // March.
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(HPModel.getInstance().getCurrentDate());
          switch(button.getId()){
            case ID_PERIOD_7_DAYS:
              calendar.add(Calendar.DATE, -7);
              runtime.setGraphPeriod(GraphPeriod.DAYS7);
              break;
            case ID_PERIOD_14_DAYS:
              calendar.add(Calendar.DATE, -14);
              runtime.setGraphPeriod(GraphPeriod.DAYS14);
              break;
            case ID_PERIOD_1_MONTH:
              calendar.add(Calendar.MONTH, -1);
              runtime.setGraphPeriod(GraphPeriod.MONTH1);
              break;
            case ID_PERIOD_3_MONTHS:
              calendar.add(Calendar.MONTH, -3);
              runtime.setGraphPeriod(GraphPeriod.MONTH3);
              break;
            case ID_PERIOD_6_MONTHS:
              calendar.add(Calendar.MONTH, -6);
              runtime.setGraphPeriod(GraphPeriod.MONTH6);
              break;
            case ID_PERIOD_1_YEAR:
              calendar.add(Calendar.YEAR, -1);
              runtime.setGraphPeriod(GraphPeriod.YEAR1);
              break;
            case ID_PERIOD_3_YEARS:
              calendar.add(Calendar.YEAR, -3);
              runtime.setGraphPeriod(GraphPeriod.YEAR3);
              break;
            case ID_PERIOD_10_YEAR:
              calendar.add(Calendar.YEAR, -10);
              runtime.setGraphPeriod(GraphPeriod.YEAR10);
              break;
            // The full range ignores the current date and starts at DateUtil.getMinDate.
            case ID_PERIOD_FULL:
              calendar.setTime(DateUtil.getMinDate());
              runtime.setGraphPeriod(GraphPeriod.FULL);
              break;
          }
          // Stored even when no case matched, in which case the start date equals the current date
          // and the period stays as it was.
          runtime.setGraphStartDate(calendar.getTime());
          // The callback gets the clicked toggle view, then the dialog closes.
          clickAction.run(switcher);
          dialog.cancel();
        }
      });
      list.addView(button);
    }
    dialog.show();
  }
  
  /**
   * Builds but does not show the period list; rows are labelled by treating each period's getId as
   * a string resource id. ShowGraphPeriodDialog must be called to display it.
   */
  public static void createGraphPeriodDialog(Activity activity,List<GraphPeriod> periodList,final SCallback clickAction){
    final HPRuntimeModel runtime = HPRuntimeModel.getInstance();
    graphPeriodList = periodList;
    List<String> names = new ArrayList<String>();
     for (GraphPeriod item : graphPeriodList){
      names.add(HPApplication.getInstance().getResources().getString(item.getId()));
    }
    // Replaces any dialog from an earlier call, so ShowGraphPeriodDialog always shows the newest
    // one.
    periodDialog = new Dialog(activity);
    periodDialog.setTitle(HPApplication.getInstance().getResources().getString(R.string.select_interval));
    periodDialog.setContentView(R.layout.dialog_list_single_choice);
    LinearLayout cancelButton = (LinearLayout)periodDialog.findViewById(R.id.cancel_button);
    // Made visible here; the unit dialog uses the same layout without touching this button.
    cancelButton.setVisibility(View.VISIBLE);
    periodDialogList = (ListView) periodDialog.findViewById(R.id.list);
    ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names);
    periodDialogList.setAdapter(intervalAdapter);
    periodDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(HPModel.getInstance().getCurrentDate());
        // The adapter was built from graphPeriodList in the same order, so row n maps to period n;
        // the date arithmetic matches createGraphPeriodsDialog.
        switch(graphPeriodList.get(position)){
          case DAYS7:
            calendar.add(Calendar.DATE, -7);
            runtime.setGraphPeriod(GraphPeriod.DAYS7);
            break;
          case DAYS14:
            calendar.add(Calendar.DATE, -14);
            runtime.setGraphPeriod(GraphPeriod.DAYS14);
            break;
          case MONTH1:
            calendar.add(Calendar.MONTH, -1);
            runtime.setGraphPeriod(GraphPeriod.MONTH1);
            break;
          case MONTH3:
            calendar.add(Calendar.MONTH, -3);
            runtime.setGraphPeriod(GraphPeriod.MONTH3);
            break;
          case MONTH6:
            calendar.add(Calendar.MONTH, -6);
            runtime.setGraphPeriod(GraphPeriod.MONTH6);
            break;
          case YEAR1:
            calendar.add(Calendar.YEAR, -1);
            runtime.setGraphPeriod(GraphPeriod.YEAR1);
            break;
          case YEAR3:
            calendar.add(Calendar.YEAR, -3);
            runtime.setGraphPeriod(GraphPeriod.YEAR3);
            break;
          case YEAR10:
            calendar.add(Calendar.YEAR, -10);
            runtime.setGraphPeriod(GraphPeriod.YEAR10);
            break;
          case FULL:
            calendar.setTime(DateUtil.getMinDate());
            runtime.setGraphPeriod(GraphPeriod.FULL);
            break;
        }
        runtime.setGraphStartDate(calendar.getTime());
        // The callback gets the row position, not the period; that position can be passed back to
        // ShowGraphPeriodDialog to pre-check the same row.
        if(clickAction != null)
        clickAction.run(position);
        periodDialog.cancel();
      }
    });
    
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        periodDialog.cancel();
      }
    });
  }
  
  /**
   * Requires createGraphPeriodDialog to have run first, and the position must fall within the
   * list; it marks that row as chosen before showing.
   */
  public static void ShowGraphPeriodDialog(int position){
    periodDialogList.setItemChecked(position, true);
    periodDialog.show();
    
  }
  

  /**
   * Works like the period list but only reports the clicked position, leaving the mapping to a
   * unit to the callback; a null list gives an empty dialog. It has no cancel button, so Back
   * closes it.
   */
  public static void createGraphUnitDialog(Activity activity,List<MedicamentUnitLocE> unitLocList,final SCallback clickAction){
    graphUnitList = unitLocList;
    List<String> names = new ArrayList<String>();
    if(graphUnitList != null)
    for (MedicamentUnitLocE item : graphUnitList){
      names.add(item.getName());
    }
    unitDialog = new Dialog(activity);
    unitDialog.setTitle(HPApplication.getInstance().getResources().getString(R.string.select_unit));
    unitDialog.setContentView(R.layout.dialog_list_single_choice);
    unitDialogList = (ListView) unitDialog.findViewById(R.id.list);
    ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names);
    unitDialogList.setAdapter(unitAdapter);
    unitDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        if(clickAction != null)
        clickAction.run(position);
        unitDialog.cancel();
      }
    });
  }
  
  /**
   * Requires createGraphUnitDialog to have run first; checks the given row and shows the dialog.
   */
  public static void ShowGraphunitDialog(int position){
    unitDialogList.setItemChecked(position, true);
    unitDialog.show();
  }
  

 /**
  * Builds but does not show the parameter dialog. The three init calls must stay in this order:
  * views are looked up before listeners go on cancel and ok, and checkedItem is created before
  * addAllSection hands it to each section.
  */
 public static void createGraphParameterDialog(BaseActivity activity,List<SMParameters> parameterList, final SCallback clickAction){
   selfParameterList = parameterList;
   parameterSections.clear();
   selfParameterDialog = new Dialog(activity);
   selfParameterDialog.setContentView(R.layout.screen_self_m_param_dialog);
   selfParameterDialog.setTitle(HPApplication.getInstance().getResources().getString(R.string.select_parameters_for_correlation));
   
   initParameterComponents();
   initParameterListeners(clickAction,activity);
   initParameterSections(activity);
   
  }

private static void initParameterListeners(final SCallback clickAction,  BaseActivity activity) {
  cancel.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Restores each section from the isChecked flag stored in its data, discarding toggles made
      // since the last OK.
      for (SMParameterDialogSection section : parameterSections) {
        section.setChecked(section.getData().getIsChecked());
      }
      selfParameterDialog.cancel();
    }
  });
  
  ok.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      List<SMUserParameterE> selectedSelfParams = new ArrayList<SMUserParameterE>();
      List<WeatherParameterE> selectedWeatherParams = new ArrayList<WeatherParameterE>();
      // Saves each section's state into its data, so a later Cancel returns to it, and sorts the
      // checked ones: sections with a self-measurement parameter go to the self list, all others
      // to the weather list.
      for (SMParameterDialogSection section : parameterSections) {
        section.getData().setIsChecked(section.isChecked());
        if(section.isChecked()){
          if(section.getData().getSmParameter() != null){
           selectedSelfParams.add(section.getData().getSmParameter());
          }else{
            selectedWeatherParams.add(section.getData().getWeatherParameter());
          }
        }
      }
      HPRuntimeModel.getInstance().setSelectedSelfParams(selectedSelfParams);
      HPRuntimeModel.getInstance().setSelectedWeatherParams(selectedWeatherParams);
      // Closes before calling back; the callback gets null.
      selfParameterDialog.cancel();
      if(clickAction != null)
        clickAction.run(null);
    }
  });
  // Toggles the clicked section; the last checked self-measurement parameter is locked so it cannot be unchecked
  checkedItem = new SCallback() {
    @Override
    public void run(Object o) {
      // Counts checked self-measurement sections as they were before this toggle, and re-enables
      // them all; weather sections are left out of both.
      int isCheckedCount = 0;
      SMParameterDialogSection selectSection = null;
      // The boxed section id is compared with each self-measurement section's id to find the one
      // that was clicked.
      Integer sectionID = (Integer) o;
      for (SMParameterDialogSection section : parameterSections) {
        if(section.getData().getSmParameter() != null){
        section.setEnabled(true);
        if(section.getSectionID() == sectionID){
          selectSection = section;
        }
        if(section.isChecked()){
          isCheckedCount++;
          }
        }
      }
      boolean isChecked = selectSection.isChecked();
      selectSection.setChecked(!isChecked);
      // Example: with two checked, unchecking one gives isCheckedCount 2 and isChecked true, so
      // the section still checked is disabled; with three checked, unchecking one leaves the other
      // two enabled.
      if(isCheckedCount == 2 && isChecked){
        for (SMParameterDialogSection section : parameterSections) {
          if(section.getData().getSmParameter() != null && section.isChecked()){
            section.setEnabled(false);
          }
        }
      }
    }
  };
}
  
  /**
   * Needs the content view already set on selfParameterDialog, since every view is looked up
   * inside it.
   */
  private static void initParameterComponents() {
   selfList = (LinearLayout) selfParameterDialog.findViewById(R.id.self_list);
   weatherList = (LinearLayout) selfParameterDialog.findViewById(R.id.weather_list);
   weatherParamContent = (LinearLayout) selfParameterDialog.findViewById(R.id.weather_param_content);
   cancel = (Button) selfParameterDialog.findViewById(R.id.button_cancel);
   ok = (Button) selfParameterDialog.findViewById(R.id.button_ok);
  }

  /**
   * Both containers use the application context. Attaching their layouts is posted to the
   * application's handler, so the lists are filled after this method returns rather than during
   * it.
   */
  private static void initParameterSections(BaseActivity activity) {
    sc1 = new SectionContainer(SContainerView.NONE, SContainerType.List,activity.getApplicationContext());
    sc2 = new SectionContainer(SContainerView.NONE, SContainerType.List,activity.getApplicationContext());
    addAllSection(sc1,sc2,  activity);
    HPApplication.getInstance().getHandler().post(new Runnable() {
      @Override
      public void run() {
        // Each list is emptied before its container's layout is added.
        selfList.removeAllViews();
        selfList.addView(sc1.getFullLayout(true));
        weatherList.removeAllViews();
        weatherList.addView(sc2.getFullLayout(true));
      }
    });
  }

  /**
   * The id given to each section is the number of self-measurement items seen before it. For [self
   * A, weather W, self B], A gets 0, W gets 1 and B gets 1; only the self-measurement ids are
   * matched in checkedItem.
   */
  private static void addAllSection(SectionContainer sc1,SectionContainer sc2,   BaseActivity activity) {
    int isCheckedCount = 0;
    if(selfParameterList != null)
    for (SMParameters item : selfParameterList) {
      SMParameterDialogSection section = new SMParameterDialogSection(isCheckedCount, activity, item,checkedItem);
      parameterSections.add(section);
      if(item.getSmParameter() != null){
        sc1.addSection(section);
        isCheckedCount++;
      }else{
        sc2.addSection(section);
      }
    }
    // With exactly one self-measurement parameter, the first created section is disabled, the same
    // lock checkedItem applies when one checked self parameter remains.
    if(isCheckedCount == 1)
      parameterSections.get(0).setEnabled(false);
  
  }

  /**
   * Requires createGraphParameterDialog to have run since the last dismissParameterDialog.
   */
  public static void ShowGraphParameterDialog(){
     selfParameterDialog.show();
   }
  
  /**
   * Cancels and drops the dialog; calling this again, or the show method, before a new create call
   * finds the field null.
   */
  public static void dismissParameterDialog(){
    selfParameterDialog.cancel();
    selfParameterDialog = null;
  }
  
  /**
   * Untitled message dialog that closes itself 3000 ms after it is shown, through the
   * application's handler, unless the user cancels it sooner.
   */
  public static void createRestorePasswordDialog(Context context, String string) {
      final Dialog dialog = new Dialog(context);
      dialog.setCancelable(true);
      // Window features must be requested before content is set, hence this comes before
      // setContentView.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_restore_password);

      TextView message = (TextView)dialog.findViewById(R.id.message);
      message.setText(string);
      dialog.show();
      HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          dialog.cancel();
        }
      }, 3000);
  }

  /**
   * The check box callback runs on every click, whether checking or unchecking, and leaves the
   * dialog open; only Close runs its callback and closes.
   */
  public static void createCheckBoxDialog(Context context, String string, final Runnable close, final Runnable checkBox) {
    final Dialog dialog = new Dialog(context);
    dialog.setCancelable(true);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_check_box);

    ((TextView) dialog.findViewById(R.id.message)).setText(string);
    ((Button) dialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (close != null)
          close.run();

        dialog.cancel();
      }
    });
    ((CheckBox) dialog.findViewById(R.id.check_box)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (checkBox != null)
          checkBox.run();
      }
    });
    dialog.show();
  }

  
  /**
   * Each choice runs its optional callback and then closes; the cancel row only closes.
   */
  public static void createAddImagePicker(Context context, String title, final Runnable album, final Runnable camera) {
    final Dialog dialog = new Dialog(context);
    dialog.setCancelable(true);
    dialog.setContentView(R.layout.dialog_add_image_picker);
    dialog.setTitle(title);

    ((LinearLayout) dialog.findViewById(R.id.album_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (album != null)
          album.run();
        dialog.cancel();
      }
    });
    ((LinearLayout) dialog.findViewById(R.id.camera_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (camera != null)
          camera.run();
        dialog.cancel();
      }
    });
    ((LinearLayout) dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.cancel();
      }
    });

    dialog.show();
  }
  

  /**
   * Resolves the error title and text from the context, then builds the dialog on the
   * application's handler rather than inline; -1 means no image.
   */
  public static void createErrorDialog(final Context context,final int contentText) {
    HPApplication.getInstance().getHandler().post(new Runnable() {
      @Override
      public void run() {
        createErrorDialog(context, context.getResources().getString(R.string.dialog_title_error), context.getResources().getString(contentText), -1);
      }
    });

  }
  
  /**
   * Same as the id variant, with the strings given directly; the dialog is built later, on the
   * application's handler.
   */
  public static void createErrorDialog(final Context context,final String title,final String text) {
    HPApplication.getInstance().getHandler().post(new Runnable() {
      @Override
      public void run() {
        createErrorDialog(context, title, text, -1);
      }
    });

  }
  
  /**
   * Reuses the lab test description layout; a resource of -1 leaves the image view as the layout
   * sets it, while any other value is shown as a drawable.
   */
  public static void createErrorDialog(Context context,String title,String text, int resource) {
    final Dialog dialog = new Dialog(context);
    dialog.setCancelable(true);
    dialog.setContentView(R.layout.dialog_lab_test_description);
    dialog.setTitle(title);
    ImageView image = (ImageView)dialog.findViewById(R.id.image);
    TextView text2 = (TextView)dialog.findViewById(R.id.text);
    
    if(resource != -1){
    image.setVisibility(View.VISIBLE);
    image.setImageResource(resource);}
    text2.setText(text);

    ((LinearLayout) dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.cancel();
      }
    });

    dialog.show();
  }
  
//  --------------Lab Test help dialog-----------

  public static void createHelpDialog(Context context, int textID,int imageID, Point point,int direction, int helpImageID) {
    // Full-screen light, untitled help overlay: the text and optional image come from resources,
    // HelpViewEx receives the point, direction and help image, and a tap anywhere on the root
    // layout closes it. An imageID of -1 leaves the image view untouched.
    final Dialog dialog = new Dialog(context,android.R.style.Theme_Light_NoTitleBar);
    // The window background is replaced with the black_alpha color so the screen beneath shows
    // through the overlay.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_alpha)));
    dialog.setCancelable(true);
    dialog.setContentView(R.layout.dialog_la_history_help);
    TextView text = (TextView) dialog.findViewById(R.id.text);
    ImageView image = (ImageView) dialog.findViewById(R.id.image);
    text.setText(textID);
    HelpViewEx helpView = (HelpViewEx) dialog.findViewById(R.id.helpView);
    helpView.setData(point,direction,helpImageID);
    if(imageID != -1){
      image.setImageResource(imageID);
      image.setVisibility(View.VISIBLE);
    }

    ((FrameLayout) dialog.findViewById(R.id.layout)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.cancel();
      }
    });
    dialog.show();
  }
  
}
