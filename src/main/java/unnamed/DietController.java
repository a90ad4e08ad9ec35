/*
 * Builds the diet tracker's screens and handles their commands through one listener. The
 * constructor shows a canvas main menu, creates and starts the food and exercise catalogs and the
 * data store, builds the fixed menus, and picks a start screen from the store's startup state.
 * commandAction finds the source screen by equality and then branches on the command. The reused
 * editForm is told apart by the static formKind, the list mode by menuState (1 editing, 2
 * logging), and return targets or data kinds by pendingAction. Typed numbers go through
 * parseThousandths into thousandths and are usually divided by ten into the hundredths the store
 * keeps; the two formatters turn stored integers back into decimal text, and most changes end in
 * an alert naming the next screen plus a call to dataStore.save.
 */
package unnamed;

import com.wirefile.Application;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class DietController implements CommandListener {
    //-----Application Management------------------------------
    public boolean showSelection;

    /**
     * True only during a first start: set when startupState reports 1, cleared when OK is pressed
     * on the help form, and written to the store by saveAll. buildHelpForm reads it to choose
     * between an OK and a Back command.
     */
    private boolean firstStart = false;
    /**
     * Holds EDIT_WEIGHT once the personal menu's weight row is chosen; OK on the weight form
     * applies the entry only when this matches.
     */
    private int editMode;
    
    /**
     * The command objects are static and shared by every screen, and commandAction compares them
     * by reference, so a new Command with the same label would match no branch.
     */
    private static final Command selectCommand = new Command("Seleziona", Command.OK, 1);
    private static final Command okCommand = new Command("OK", Command.OK, 1);
    private static final Command exitCommand = new Command("Esci", Command.EXIT, 2);
    private static final Command backCommand = new Command("Indietro", Command.BACK, 1);
    private static final Command editCommand = new Command("Modifica", Command.OK, 1);
    private static final Command saveCommand = new Command("Salva", Command.OK, 1);
    /**
     * 0 until a mode is chosen; 1 means the food and exercise lists were opened from settings for
     * editing, 2 means they were opened from the main menu for logging. The same List objects
     * change rows, titles and Back targets by this value, so it must be set before showConsumeMenu
     * or showExerciseList runs.
     */
    private byte menuState = 0;
    
    public Display display;
    /**
     * Canvas main menu; handleMainMenu reads its selectedIndex, and refresh is called after
     * statusText changes.
     */
    private MainMenuCanvas mainMenu;
    private List settingsMenu;
    /**
     * Shared text fields replaced by each form builder; the handler for the current formKind reads
     * whichever instance the last builder created.
     */
    private TextField valueField, nameField;
    
    private List foodMenu;
    /**
     * Food group shown in foodMenu, as an index into foodCatalog.foodNames after the logging-mode
     * row offset is removed.
     */
    private int groupIndex;
    /**
     * Row picked in the food list; together with groupIndex it addresses foodNames and calories
     * for the quantity and edit forms.
     */
    private int itemIndex;
    
    private List exerciseMenu;
    /**
     * Index into the exercise catalog arrays for the exercise being logged or edited; in editing
     * mode it is the list row plus one.
     */
    private int selectedItem;

    /**
     * Daily totals, limits, weights and the raw record bytes; constructed with the food catalog
     * and saved after most changes.
     */
    public DataStore dataStore;
    public FoodDatabase foodCatalog;
    public ExerciseStore exerciseCatalog;
    
    /**
     * One Alert reused for every message; each use sets title, text, type and timeout again, and
     * any of them left unset keeps the value from the previous message.
     */
    public Alert alert;

    /**
     * Static, so shared by every controller instance. It records what the current editForm is for,
     * and the editForm branch of commandAction switches on it. The archive value editor does not
     * set it; it relies on MODIFY_ARCHIVES_FORM having been set when the dated archive list was
     * built.
     */
    private static byte formKind;
    /**
     * Kinds of content editForm can hold, stored in formKind.
     */
    private static final byte NO_FORM = 0, EXERCISE_FORM = 1, CONSUME_FORM = 2, EDIT_EXERCISE_FORM = 3, EDIT_FOOD_FORM = 4, CLEAR_PREFERENCES_FORM = 5,
               HELP_PAGE_FORM = 7, CALORIE_ENTRY_FORM = 10, DETAILS_FORM = 11, MODIFY_ARCHIVES_FORM = 17, INFO_FORM = 20,
               EXERCISE_ENTRY_FORM = 21;
    /**
     * Rows in order: weight, calorie limits, burned limits, minute limits, distance limits,
     * archive editing; commandAction matches these row indexes.
     */
    private List personalMenu;
    /**
     * Food group list built once by ensureConsumeMenu. In logging mode it has 11 rows with a
     * direct-entry row at index 0; in editing mode that row is removed and 10 remain.
     */
    private List consumeMenu;
    /**
     * Form reused for many short dialogs; rebuilt for each one and identified through formKind.
     */
    private Form editForm;
    
    /**
     * Exclusive ON/OFF choice on the limits form; index 0 means the over-limit alert is on.
     */
    private ChoiceGroup alertChoice;
    /**
     * Fields of the weight, limits and direct exercise forms; each is replaced whenever its form
     * is built.
     */
    private TextField kgField, gramField, maxField, minField, idealField, idealKgField, idealGramField, calorieBurnedField, distanceField;
    
    private Form helpForm;

    /**
     * Lists the four editable archives; choosing one fills archiveListMenu with one dated row per
     * recorded day, newest first.
     */
    private List archiveEditMenu;
    private List archiveListMenu;
    /**
     * Array index of the archive day being edited, counted from the start of the array, not from
     * the list row.
     */
    private int editIndex;

    private Form limitsForm;
    /**
     * Data kind edited by the limits form: CALORIES_DATA, BURNED_DATA, MINUTES_DATA or
     * DISTANCE_DATA, set when the form is filled.
     */
    private int limitType;
    /**
     * True when the last limits entry had its minimum above its maximum.
     */
    private boolean limitExceeded;
    
    private List analysisMenu;
    private List archiveMenu, chartMenu;
    private List returnMenu;
    private Form archiveForm, resultForm;

    /**
     * Chart canvas built anew for each chart choice; any command on it returns to the chart menu.
     */
    private ChartCanvas graphView;
    
    private Form weightForm;

    //-----startup form------------------------------
    private Displayable startScreen = null;

    //-----saved screen------------------------------
    private static Displayable lastScreen;

    //-----UI screen, form and data object references
    public String statusText;

    /**
     * Built anew each time the main menu's help row is chosen, so it is null until then.
     */
    private List helpMenu;
    public Application app = null;
    
    /**
     * Shows the main menu before the catalogs exist, then creates the stores in dependency order,
     * since DataStore takes the food catalog, and starts both catalogs before the menus are built.
     * The start screen chosen here is not shown at once; restoreScreen hands it on when no screen
     * was remembered.
     */
    public DietController(Application app) {
        display = Display.getDisplay(app);
        this.app = app;

        // formKind is static, so it is reset here for each new controller.
        formKind = DietController.NO_FORM;
        mainMenu = new MainMenuCanvas(this);

        statusText = "Il Dietologo da Scaricare";
        mainMenu.refresh();
        display.setCurrent(mainMenu);

        //-----Application features------------------------------
        exerciseCatalog = new ExerciseStore(this);
        foodCatalog = new FoodDatabase(this);
        dataStore = new DataStore(foodCatalog);
        
        // Both catalogs are started here; showExerciseList checks exerciseCatalog.busy before it
        // reads the exercise names.
        exerciseCatalog.start();
        foodCatalog.start();
        
        //-----Forms and Menus------------------------------
        initMenus();
        
        // startupState 1 means a first start: firstStart is set before buildHelpForm so the help
        // form carries OK, and limitsForm gets a placeholder. 2 selects the details form, whose
        // commands end the application. Any other value keeps the main menu as the start screen.
        switch (dataStore.startupState()) {
            case 1:
                firstStart = true;
                buildHelpForm();
                startScreen = helpForm;
                initLimitsForm();
                break;
            case 2:
                startScreen = buildDetailsForm();
                break;
            default:
                initLimitsForm();
                startScreen = mainMenu;
                break;
        }
    }
    
    /**
     * Shows the store's details title and text; formKind DETAILS_FORM makes any command on it save
     * everything and end the application.
     */
    private Displayable buildDetailsForm() {
        formKind = DietController.DETAILS_FORM;
        editForm = null;
        editForm = new Form(dataStore.detailsTitle);
        editForm.addCommand(okCommand);
        editForm.addCommand(backCommand);
        editForm.setCommandListener(this);
        editForm.append(dataStore.detailsText);

        return editForm;
    }
    
    /**
     * Screens are matched with equals in this order and the first match wins; the shared alert and
     * resultForm share one branch. Fields that are still null simply never match. After the branch
     * runs, an exit command from any screen also starts a save, whatever the branch displayed.
     */
    public final void commandAction(Command command, Displayable disp) {
        System.gc();
        
        if (disp.equals(mainMenu)) {
            // Only selectCommand is acted on here; the chosen row comes from the canvas's
            // selectedIndex, not from the command.
            if (command == selectCommand) {
                handleMainMenu();
                System.gc();
            }
        } else if (disp.equals(consumeMenu)) {
            // List.SELECT_COMMAND arrives when a row of an implicit list is activated,
            // selectCommand from the soft key; both open the chosen group.
            if ((command == List.SELECT_COMMAND) || (command == selectCommand)) {
                showFoodList(((List) disp).getSelectedIndex());
            } else if ((command == exitCommand) || (command == backCommand)) {
                // Back returns to where the list was opened: the main menu in logging mode,
                // settings in editing mode. With menuState 0 no screen change happens.
                if (menuState == 2) {
                    display.setCurrent(mainMenu);
                } else if (menuState == 1) {
                    display.setCurrent(settingsMenu);
                }
            }
        } else if (disp.equals(foodMenu)) {
            if ((command == List.SELECT_COMMAND) || (command == selectCommand)) {
                // The row is stored before either path so the quantity form and the edit form both
                // address the same food.
                itemIndex = ((List) disp).getSelectedIndex();
                if (menuState == 2) {
                    // Preloads 100 hundredths of a unit, which formatHundredths shows as "1",
                    // together with the calories for one unit.
                    showQuantityForm(100);
                } else if (menuState == 1) {
                    formKind = DietController.EDIT_FOOD_FORM;
                    editForm = null;
                    editForm = new Form("Modifica");
                    editForm.addCommand(okCommand);
                    editForm.addCommand(backCommand);
                    editForm.setCommandListener(this);
                    nameField = null;
                    // The field size is at least 26 and never smaller than the current name, so
                    // the existing name always fits into the field.
                    nameField = new TextField("Nome:", foodCatalog.foodNames[groupIndex][itemIndex],
                            Math.max(26, foodCatalog.foodNames[groupIndex][itemIndex].length()), 0);
                    editForm.append(nameField);
                    valueField = null;
                    // A stored calorie value of -1 marks a trace and shows as "-", which
                    // parseThousandths passes back unchanged on save; other values show in kcal
                    // with up to three decimals, 52500 as 52.500.
                    valueField = new TextField("Cal (kcal):",
							       (foodCatalog.calories[groupIndex][itemIndex] == -1) ?
							       "-" : formatThousandths(foodCatalog.calories[groupIndex][itemIndex]),
							       10, 0);
                    editForm.append(valueField);
                    display.setCurrent(editForm);
                }
            } else if ((command == exitCommand) || (command == backCommand)) {
                showConsumeMenu();
                System.gc();
            }
        } else if (disp.equals(exerciseMenu)) {
            if ((command == List.SELECT_COMMAND) || (command == selectCommand)) {
                if (menuState == 2) {
                    // In logging mode row 0 is the direct-entry row put there by showExerciseList,
                    // so any other row maps straight to the same index in exerciseNames.
                    if (((List) disp).getSelectedIndex() == 0) {
                        showExerciseEntry();
                    } else {
                        selectedItem = ((List) disp).getSelectedIndex();
                        formKind = DietController.EXERCISE_FORM;
                        editForm = null;
                        editForm = new Form("Durata");
                        editForm.addCommand(okCommand);
                        editForm.addCommand(backCommand);
                        editForm.setCommandListener(this);
                        valueField = null;
                        // Preloads one minute: formatHundredths(100) gives "1". The field is
                        // NUMERIC, so only whole minutes can be typed.
                        valueField = new TextField("Minuti:", formatHundredths(100), 4, TextField.NUMERIC);
                        editForm.append(valueField);
                        editForm.append(exerciseCatalog.exerciseNames[((List) disp).getSelectedIndex()] + "\n");
                        // The rate per kg is kept in thousandths of a kcal, so a stored 45 prints
                        // as 0.045.
                        editForm.append("Calorie bruciate (kcal/Kg): " + formatThousandths((exerciseCatalog.calorieValues[((List) disp).getSelectedIndex()] * 100) / 100) + "\n");
                        display.setCurrent(editForm);
                    }
                } else if (menuState == 1) {
                    formKind = DietController.EDIT_EXERCISE_FORM;
                    editForm = null;
                    editForm = new Form("Modifica");
                    editForm.addCommand(okCommand);
                    editForm.addCommand(backCommand);
                    editForm.setCommandListener(this);
                    nameField = null;
                    // In editing mode showExerciseList removed row 0, so list row k is
                    // exerciseNames[k + 1]; the stored index is used again when the edit is saved.
                    selectedItem = ((List) disp).getSelectedIndex() + 1;
                    nameField = new TextField("Nome:", exerciseCatalog.exerciseNames[selectedItem], 29, 0);
                    editForm.append(nameField);
                    valueField = null;
                    valueField = new TextField("Calorie bruciate (kcal/Kg):", formatThousandths(exerciseCatalog.calorieValues[selectedItem]), 5, 0);
                    editForm.append(valueField);
                    display.setCurrent(editForm);
                }
                System.gc();
            } else if ((command == exitCommand) || (command == backCommand)) {
                // Back goes to the main menu in logging mode and to settings otherwise, including
                // menuState 0.
                if (menuState == 2) {
                    display.setCurrent(mainMenu);
                } else {
                    display.setCurrent(settingsMenu);
                }
                
                System.gc();
            }
        } else if (disp.equals(limitsForm)) {
            if (command == okCommand) {
                System.gc();
                String maxText, minText, idealText;
                int maxValue = 0, minValue = 0, idealValue = 0;
                maxText = maxField.getString();
                minText = minField.getString();
                idealText = idealField.getString();
                
                // A leading minus in any field is refused before anything is parsed, and the form
                // stays on screen behind the alert.
                if ((minText.startsWith("-")) || (maxText.startsWith("-")) || (idealText.startsWith("-"))) {
                    alert.setTitle("Invalid Data");
                    alert.setString("Entry Correct Limits");
                    alert.setType(AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    display.setCurrent(alert, limitsForm);
                    System.gc();
                } else {
                    try {
                        // parseThousandths returns the digits scaled by 1000 ("500" becomes
                        // "500000") or "-" for text it refuses, which makes parseInt throw the
                        // NumberFormatException caught below. An empty field becomes "000", that
                        // is zero.
                        minValue = Integer.parseInt(parseThousandths(minField.getString()));
                        maxValue = Integer.parseInt(parseThousandths(maxField.getString()));
                        idealValue = Integer.parseInt(parseThousandths(idealField.getString()));

                        // Row 0 of the ON/OFF choice means the alert is on.
                        boolean alertEnabled = (alertChoice.getSelectedIndex() == 0);
                        
                        // Min above max is recorded here, but the values are still written into
                        // the store by the switch below; only the alert, the next screen and the
                        // save differ.
                        if (minValue > maxValue) {
                            limitExceeded = true;
                            alert.setString("Min bigger than Max");
                        } else {
                            limitExceeded = false;
                        }
                        // Each value is divided by ten to turn thousandths into the hundredths the
                        // store keeps: 500 kcal parses to 500000 and is stored as 50000. The
                        // limits form shows it back as 50000 / 100 = 500.
                        switch (limitType) {
                            case CALORIES_DATA:
                                // Calorie limits go through setter methods; the other three kinds
                                // set their fields and write the matching bytes of recordBytes
                                // directly.
                                dataStore.setIntakeMax(maxValue / 10);
                                dataStore.setIntakeMin(minValue / 10);
                                dataStore.setIntakeIdeal(idealValue / 10);
                                dataStore.setIntakeAlert(alertEnabled);
                                break;
                            case BURNED_DATA:
                                // Each limit goes into four bytes of recordBytes, most significant
                                // first, followed by one flag byte; burned limits use bytes 130 to
                                // 142. For 50000, which is 0x0000C350, the bytes are 0x00, 0x00,
                                // 0xC3 and 0x50.
                                dataStore.burnedMax = maxValue / 10;
                                dataStore.recordBytes[130] = (byte) (((maxValue / 10) & 0xff000000) >> 24);
                                dataStore.recordBytes[131] = (byte) (((maxValue / 10) & 0xff0000) >> 16);
                                dataStore.recordBytes[132] = (byte) (((maxValue / 10) & 0xff00) >> 8);
                                dataStore.recordBytes[133] = (byte) ((maxValue / 10) & 0xff);
                                dataStore.burnedMin = minValue / 10;
                                dataStore.recordBytes[134] = (byte) (((minValue / 10) & 0xff000000) >> 24);
                                dataStore.recordBytes[135] = (byte) (((minValue / 10) & 0xff0000) >> 16);
                                dataStore.recordBytes[136] = (byte) (((minValue / 10) & 0xff00) >> 8);
                                dataStore.recordBytes[137] = (byte) ((minValue / 10) & 0xff);
                                dataStore.burnedIdeal = idealValue / 10;
                                dataStore.recordBytes[138] = (byte) (((idealValue / 10) & 0xff000000) >> 24);
                                dataStore.recordBytes[139] = (byte) (((idealValue / 10) & 0xff0000) >> 16);
                                dataStore.recordBytes[140] = (byte) (((idealValue / 10) & 0xff00) >> 8);
                                dataStore.recordBytes[141] = (byte) ((idealValue / 10) & 0xff);
                                dataStore.burnedAlert = alertEnabled;
                                dataStore.recordBytes[142] = (byte) (alertEnabled ? 1 : 0);
                                break;
                            // Minute limits take bytes 143 to 155 in the same layout: max, min and
                            // ideal as four bytes each, then the alert flag.
                            case MINUTES_DATA:
                                dataStore.exerciseMax = maxValue / 10;
                                dataStore.recordBytes[143] = (byte) (((maxValue / 10) & 0xff000000) >> 24);
                                dataStore.recordBytes[144] = (byte) (((maxValue / 10) & 0xff0000) >> 16);
                                dataStore.recordBytes[145] = (byte) (((maxValue / 10) & 0xff00) >> 8);
                                dataStore.recordBytes[146] = (byte) ((maxValue / 10) & 0xff);
                                dataStore.exerciseMin = minValue / 10;
                                dataStore.recordBytes[147] = (byte) (((minValue / 10) & 0xff000000) >> 24);
                                dataStore.recordBytes[148] = (byte) (((minValue / 10) & 0xff0000) >> 16);
                                dataStore.recordBytes[149] = (byte) (((minValue / 10) & 0xff00) >> 8);
                                dataStore.recordBytes[150] = (byte) ((minValue / 10) & 0xff);
                                dataStore.exerciseIdeal = idealValue / 10;
                                dataStore.recordBytes[151] = (byte) (((idealValue / 10) & 0xff000000) >> 24);
                                dataStore.recordBytes[152] = (byte) (((idealValue / 10) & 0xff0000) >> 16);
                                dataStore.recordBytes[153] = (byte) (((idealValue / 10) & 0xff00) >> 8);
                                dataStore.recordBytes[154] = (byte) ((idealValue / 10) & 0xff);
                                dataStore.exerciseAlert = alertEnabled;
                                dataStore.recordBytes[155] = (byte) (alertEnabled ? 1 : 0);
                                break;
                            // Distance limits take bytes 156 to 168 in the same layout.
                            case DISTANCE_DATA:
                                dataStore.distanceMax = maxValue / 10;
                                dataStore.recordBytes[156] = (byte) (((maxValue / 10) & 0xff000000) >> 24);
                                dataStore.recordBytes[157] = (byte) (((maxValue / 10) & 0xff0000) >> 16);
                                dataStore.recordBytes[158] = (byte) (((maxValue / 10) & 0xff00) >> 8);
                                dataStore.recordBytes[159] = (byte) ((maxValue / 10) & 0xff);
                                dataStore.distanceMin = minValue / 10;
                                dataStore.recordBytes[160] = (byte) (((minValue / 10) & 0xff000000) >> 24);
                                dataStore.recordBytes[161] = (byte) (((minValue / 10) & 0xff0000) >> 16);
                                dataStore.recordBytes[162] = (byte) (((minValue / 10) & 0xff00) >> 8);
                                dataStore.recordBytes[163] = (byte) ((minValue / 10) & 0xff);
                                dataStore.distanceIdeal = idealValue / 10;
                                dataStore.recordBytes[164] = (byte) (((idealValue / 10) & 0xff000000) >> 24);
                                dataStore.recordBytes[165] = (byte) (((idealValue / 10) & 0xff0000) >> 16);
                                dataStore.recordBytes[166] = (byte) (((idealValue / 10) & 0xff00) >> 8);
                                dataStore.recordBytes[167] = (byte) ((idealValue / 10) & 0xff);
                                dataStore.distanceAlert = alertEnabled;
                                dataStore.recordBytes[168] = (byte) (alertEnabled ? 1 : 0);
                                break;
                        }

                        // An inverted range keeps the limits form on screen for correction and
                        // skips save; the alert shows the min/max text set above with the title
                        // set here.
                        if (limitExceeded) {
                            alert.setType(AlertType.INFO);
                            alert.setTitle("Dati Non Validi");
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, limitsForm);
                            System.gc();
                        } else {
                            alert.setType(AlertType.INFO);
                            alert.setTitle("Salva");
                            alert.setString("Dati Salvati");
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, personalMenu);
                            dataStore.save();
                            System.gc();
                        }
                    } catch (NumberFormatException e) {
                        alert.setTitle("Dati Non Validi");
                        alert.setString("Inserisci Dati Validi");
                        alert.setType(AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        display.setCurrent(alert, limitsForm);
                    }
                }
            } else if (command == backCommand) {
                // Back leaves without storing anything typed into the form.
                display.setCurrent(personalMenu);
            }
            System.gc();
        } else if (disp.equals(weightForm)) {
            String currKgString, iKgString, currGString, iGString;
            System.gc();
            if (command == okCommand) {
                System.out.println("userInputScreen: " + editMode);
                System.out.println("EDIT_WEIGHT2: -2");
                int kg = 0;
                int grams = 0;
                int idealKg = 0;
                int idealGrams = 0;
                
                // Only EDIT_WEIGHT mode applies the entry; with any other editMode, OK changes
                // nothing and stays on the form.
                if (editMode == EDIT_WEIGHT) {
                    currKgString = kgField.getString();
                    iKgString = idealKgField.getString();
                    currGString = gramField.getString();
                    iGString = idealGramField.getString();
                    
                    // Lengths are read first so that an emptied field counts as zero and never
                    // reaches parseInt.
                    int cKgLength = currKgString.length();
                    int cGramLength = currGString.length();
                    int iKgLength = iKgString.length();
                    int iGramLength = iGString.length();
                    
                    // A leading minus in any of the four fields rejects the whole entry and keeps
                    // the weight form behind the alert.
                    if ((kgField.getString().startsWith("-")) || (gramField.getString().startsWith("-")) || (idealKgField.getString().startsWith("-")) || (idealGramField.getString().startsWith("-"))) {
                        alert.setTitle("Dati Non Validi");
                        alert.setString("Inserisci Dati Validi");
                        alert.setType(AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        display.setCurrent(alert, weightForm);
                        System.gc();
                    } else {
                        
                        if (cKgLength == 0) {
                            kg = 0;
                            System.out.println("kg = 0");
                        } else {
                            kg = Integer.parseInt(kgField.getString());
                        }
                        if (cGramLength == 0) {
                            grams = 0;
                            System.out.println("grams = 0");
                        } else {
                            grams = Integer.parseInt(gramField.getString());
                        }
                        if (iKgLength == 0) {
                            idealKg = 0;
                            System.out.println("idealKg = 0");
                        } else {
                            idealKg = Integer.parseInt(idealKgField.getString());
                        }
                        if (iGramLength == 0) {
                            idealGrams = 0;
                            System.out.println("idealGrams = 0");
                        } else {
                            idealGrams = Integer.parseInt(idealGramField.getString());
                        }
                        int newWeight = 0;
                        int idealWeight = 0;
                        
                        // Stored kilograms and grams are set only while both getKg and kgAdjusted
                        // are zero; the ideal pair follows the same rule with its own fields, so
                        // later entries leave these values alone.
                        if ((dataStore.getKg() == 0) && (dataStore.kgAdjusted == 0)) {
                            dataStore.setKg((byte) kg);
                            dataStore.setGrams((short) grams);
                        }
                        if ((dataStore.getIdealKg() == 0) && (dataStore.idealKgAdjusted == 0)) {
                            dataStore.setIdealKg((byte) idealKg);
                            dataStore.setIdealGrams((short) idealGrams);
                        }
                        // Weights are kept in grams: 72 kg and 500 g give 72500, which
                        // buildWeightForm splits back into 72500 / 1000 and 72500 % 1000.
                        newWeight = (kg * 1000) + grams;
                        idealWeight = (idealKg * 1000) + idealGrams;
                        // The current-weight setter runs only while currentWeightSet is zero, but
                        // the ideal weight and the last slot of weights are overwritten on every
                        // save.
                        if (dataStore.currentWeightSet == 0) {
                            dataStore.setCurrentWeight(newWeight);
                        }
                        dataStore.setIdealWeight(idealWeight);
                        // The last slot of weights is the entry the totals screen, the weight
                        // archive and the weight form all read.
                        dataStore.weights[dataStore.weights.length - 1] = newWeight;
                        alert.setType(AlertType.INFO);
                        alert.setTitle("Salva");
                        alert.setString("Peso Salvato");
                        alert.setTimeout(Alert.FOREVER);
                        display.setCurrent(alert, personalMenu);
                        dataStore.save();
                        System.gc();
                    }
                }
            } else if (command == backCommand) {
                display.setCurrent(personalMenu);
            }
        } else if (disp.equals(resultForm) || disp.equals(alert)) {
            System.gc();
            
            switch (pendingAction) {
                case MAIN_MENU_FORM:
                    display.setCurrent(mainMenu);
                    break;
                case ARCHIVES_FORM:
                    display.setCurrent(archiveMenu);
                    pendingAction = MAIN_MENU_FORM;
                    break;
                case SETTINGS_MENU_FORM:
                    display.setCurrent(settingsMenu);
                    pendingAction = MAIN_MENU_FORM;
                    break;
                // Confirmation for clearing totals: OK resets them and reports it over the
                // settings menu; any other command returns to settings with nothing changed.
                case CLEAR_TOTALS_CONFIRM_FORM:
                    pendingAction = MAIN_MENU_FORM;
                    if (command == okCommand) {
                        dataStore.resetTotals();
                        alert.setTitle("Eliminazione Totali");
                        alert.setString("Totali Attuali Impostati a Zero");
                        alert.setType(AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        display.setCurrent(alert, settingsMenu);
                    } else {
                        display.setCurrent(settingsMenu);
                    }
                    
                    break;
                case RETURN_MENU_FORM:
                    display.setCurrent(returnMenu);
                    pendingAction = MAIN_MENU_FORM;
                    break;
                default:
                    display.setCurrent(mainMenu);
                    break;
            }
        } else if (disp.equals(graphView)) {
            // Any command on the chart returns to the chart menu.
            display.setCurrent(chartMenu);
        } else if (disp.equals(editForm)) {
            System.gc();
            
            // formKind tells which dialog editForm holds; a value without a case here leaves the
            // event with no effect.
            switch (formKind) {
                case EXERCISE_FORM:
                    String data;
                    int datalength;
                    if (command == okCommand) {
                        // The raw length is checked as well because parseThousandths turns an
                        // empty field into "000", which would otherwise pass as zero minutes.
                        data = parseThousandths(valueField.getString());
                        datalength = valueField.getString().length();
                        if ((datalength > 0) && (!data.startsWith("-"))) {
                            int value = Integer.parseInt(data);
                            alert.setTitle("Esercizio");
                            // Burned calories in thousandths of a kcal: rate per kg times body
                            // weight in grams / 1000, times whole minutes. weights[6] is read as
                            // grams, with 75000 (75 kg) used when it is zero. Rate 45, 75000 g and
                            // 30 minutes give 45 * 75000 / 1000 = 3375, times 30 = 101250, shown
                            // as 101.250 kcal.
                            int calories = ((exerciseCatalog.calorieValues[selectedItem] * ((dataStore.weights[6] == 0) ? 75000 : dataStore.weights[6])) / 1000) * (value / 1000);
                            System.gc();
                            // Stored in hundredths: 101250 / 10 = 10125. Minutes are stored in
                            // hundredths too, so 30 minutes are added as 3000.
                            dataStore.addBurned(calories / 10);
                            dataStore.addMinutes((value / 1000) * 100);
                            StringBuffer limitString = new StringBuffer(512);
                            // Each warning compares a maximum with the last slot of its array, so
                            // today's total already includes this entry.
                            if ((dataStore.burnedAlert) && (dataStore.burnedMax < dataStore.burned[dataStore.burned.length - 1])) {
                                limitString.append("Valore Massimo delle Calorie Giornaliere Bruciate.");
                            }
                            if ((dataStore.exerciseAlert) && (dataStore.exerciseMax < dataStore.minutes[dataStore.minutes.length - 1])) {
                                limitString.append("\nValore Massimo dei Minuti di Esercizio Giornaliero Superato. ");
                            }
                            limitString.append("\nCalorie Bruciate (kcal): " + formatThousandths(calories));
                            alert.setString(limitString.toString());
                            alert.setType(AlertType.INFO);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, exerciseMenu);
                            dataStore.save();
                        } else {
                            alert.setTitle("Dati Non Validi");
                            alert.setString("Inserira un Dato Valido");
                            alert.setType(AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, editForm);
                        }
                    } else if ((command == exitCommand) || (command == backCommand)) {
                        // Back relists exercises in logging mode rather than returning to where
                        // the dialog came from.
                        menuState = 2;
                        showExerciseList();
                    }
                    
                    System.gc();
                    break;
                case CONSUME_FORM:
                    int quantity = 0;
                    String value;
                    
                    if (command == okCommand) {
                        // The field is NUMERIC, so only whole units arrive; "2" parses to "2000",
                        // and dividing by ten gives a quantity of 200 hundredths.
                        value = parseThousandths(valueField.getString());
                        datalength = valueField.getString().length();
                        if ((datalength > 0) && (!value.startsWith("-"))) {
                            try {
                                quantity = Integer.parseInt(value) / 10;
                                System.gc();
                                
                                StringBuffer limitString = new StringBuffer(100);
                                
                                // consumeMessage gets the group, row and quantity in hundredths;
                                // its returned text decides which alert follows.
                                limitString.append(dataStore.consumeMessage(groupIndex, itemIndex, quantity));
                                System.gc();
                                // Returned text longer than 11 characters is shown as a limit
                                // message; shorter text falls through to the normal consumption
                                // summary.
                                if (limitString.length() > 11) {
                                    alert.setTitle("Limite Massimo");
                                    alert.setString(limitString.toString());
                                    alert.setType(AlertType.INFO);
                                    alert.setTimeout(Alert.FOREVER);
                                    
                                    display.setCurrent(alert, foodMenu);
                                } else {
                                    alert.setTitle("Consumo");
                                    // Calories for the quantity: the per-unit value in thousandths
                                    // times quantity / 100. 52250 with quantity 200 gives 104500,
                                    // shown as 104.500; a trace value of -1 shows as "Traccia"
                                    // instead.
                                    String calorie = (foodCatalog.calories[groupIndex][itemIndex] == -1) ? "Traccia" : formatThousandths(foodCatalog.calories[groupIndex][itemIndex] * quantity / 100);
                                    StringBuffer summary = new StringBuffer(512);
                                    // Today's calories are in thousandths and intakeMax in
                                    // hundredths, hence the division by ten before the comparison.
                                    if ((dataStore.intakeAlert) && (dataStore.calories[dataStore.calories.length - 1] / 10 > dataStore.intakeMax)) {
                                        summary.append("Valore Massimo delle Calorie Giornaliere Bruciate Superato.\n");
                                    }
                                    summary.append("Consumato:\nCalorie: " + calorie);
                                    alert.setString(summary.toString());
                                    alert.setType(AlertType.INFO);
                                    alert.setTimeout(Alert.FOREVER);
                                    display.setCurrent(alert, foodMenu);
                                    
                                }
                            } catch (NumberFormatException e) {
                                alert.setTitle("Dati Non Validi");
                                alert.setString("Inserisci un Valore Valido");
                                alert.setType(AlertType.ERROR);
                                alert.setTimeout(Alert.FOREVER);
                                display.setCurrent(alert, editForm);
                            }
                        } else {
                            alert.setTitle("Dati Non Validi");
                            alert.setString("Inserisci un Valore Valido");
                            alert.setType(AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, editForm);
                        }
                    } else if ((command == exitCommand) || (command == backCommand)) {
                        // Back returns to the food list of the same group.
                        display.setCurrent(foodMenu);
                    }
                    
                    break;
                case EDIT_FOOD_FORM:
                    if (command == okCommand) {
                        System.gc();
                        
                        String calories;
                        calories = parseThousandths(valueField.getString());
                        int cals = 0;
                        // Any input that parseThousandths rejects, including a plain "-", is
                        // stored as -1, the trace marker that the food list shows as "-" or
                        // "Traccia".
                        if (calories.startsWith("-")) {
                            cals = -1;
                        } else {
                            cals = Integer.parseInt(calories);
                        }
                        // editFood reports failure by returning false; the title and message shown
                        // in that case are read from foodCatalog afterwards.
                        if (foodCatalog.editFood(groupIndex, itemIndex, nameField.getString(), cals)) {
                            alert.setType(AlertType.INFO);
                            alert.setTitle("Salva");
                            alert.setString("Alimento Salvato");
                            alert.setTimeout(Alert.FOREVER);
                            // After a successful save the alert leads back to the group list, not
                            // to the food list.
                            display.setCurrent(alert, consumeMenu);
                            dataStore.save();
                            System.gc();
                        } else {
                            alert.setTitle(foodCatalog.statusTitle);
                            alert.setString(foodCatalog.statusMessage);
                            alert.setType(AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, foodMenu);
                        }
                    } else if (command == backCommand) {
                        display.setCurrent(foodMenu);
                    }
                    
                    break;
                case EDIT_EXERCISE_FORM:
                    String caloriesText;
                    if (command == okCommand) {
                        
                        // An empty name or a rate that parseThousandths refuses keeps the edit
                        // form on screen behind an error alert.
                        int nameLength = nameField.getString().length();
                        caloriesText = parseThousandths(valueField.getString());
                        
                        int caloriesLength = caloriesText.length();
                        if ((nameLength <= 0) || (caloriesLength <= 0) || (caloriesText.startsWith("-"))) {
                            alert.setTitle("Dati Non Validi");
                            alert.setString("Inserisci un Valore Valido");
                            alert.setType(AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, editForm);
                        } else if (exerciseCatalog.saveExercise(selectedItem, nameField.getString(), Integer.parseInt(caloriesText))) {
                            alert.setType(AlertType.INFO);
                            alert.setTitle("Salva");
                            alert.setString("Esercizio Salvato");
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, settingsMenu);
                            dataStore.save();
                            System.gc();
                        } else {
                            alert.setTitle(exerciseCatalog.errorTitle);
                            alert.setString(exerciseCatalog.errorMessage);
                            alert.setType(AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, settingsMenu);
                        }
                    } else {
                        // Any command other than OK goes back to the exercise list.
                        display.setCurrent(exerciseMenu);
                    }
                    
                    break;
                case CLEAR_PREFERENCES_FORM:
                    if (command == okCommand) {
                        // The title "Attendere" works as a marker: each failed erase replaces it
                        // with an error title, so the success message below appears only when both
                        // erasures succeed.
                        alert.setTitle("Attendere");
                        if (!exerciseCatalog.eraseAll()) {
                            alert.setTitle(exerciseCatalog.errorTitle);
                            alert.setString(exerciseCatalog.errorMessage);
                            alert.setType(AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, settingsMenu);
                        }
                        // Both erasures run even when the first fails; a second failure overwrites
                        // the first error in the shared alert.
                        if (!foodCatalog.eraseFoods()) {
                            alert.setTitle(foodCatalog.statusTitle);
                            alert.setString(foodCatalog.statusMessage);
                            alert.setType(AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, settingsMenu);
                        }
                        if (alert.getTitle().equals("Attendere")) {
                            alert.setTitle("Impostazioni Iniziali");
                            alert.setString("Impostazioni Iniziali per Alimenti ed Esercizi Ripristinate.");
                            alert.setType(AlertType.INFO);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, settingsMenu);
                        }
                        // save runs whether or not the erasures succeeded.
                        dataStore.save();
                    } else if (command == backCommand) {
                        display.setCurrent(settingsMenu);
                    }
                    break;
                case HELP_PAGE_FORM:
                    // The help pages carry only Back, and any command on them returns to the help
                    // menu.
                    display.setCurrent(helpMenu);
                    break;
                case CALORIE_ENTRY_FORM:
                    if (command == okCommand) {
                        // The text is whole kcal and is not passed through parseThousandths;
                        // intakeWithinMax receives it in thousandths, so 250 kcal is passed as
                        // 250000.
                        String strVal = valueField.getString();
                        StringBuffer notice = new StringBuffer(100);
                        notice.append("");
                        if (strVal.startsWith("-") || (strVal.length() == 0)) {
                            alert.setTitle("Dati non Validi");
                            alert.setString("Inserisci un Valore Valido");
                            alert.setType(AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, editForm);
                        } else {
                            int intVal = Integer.parseInt(strVal);
                            if ((!dataStore.intakeWithinMax(intVal * 1000)) && (dataStore.intakeAlert)) {
                                notice.append("Limite Massimo delle Calorie Superato.\n");
                            }
                            alert.setType(AlertType.INFO);
                            alert.setTitle("Salva");
                            // notice starts empty, so a length above two can only mean the
                            // over-limit warning was added.
                            if (notice.length() > 2) {
                                alert.setString(notice.toString());
                            } else {
                                alert.setString("Dati Salvati");
                            }
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, consumeMenu);
                            dataStore.save();
                            System.gc();
                        }
                    } else if ((command == exitCommand) || (command == backCommand)) {
                        display.setCurrent(consumeMenu);
                    } else {
                        
                        // Commands other than OK, Exit and Back lead to the main menu.
                        display.setCurrent(mainMenu);
                    }
                    break;
                case DETAILS_FORM:
                    // Any command on the details form, OK or Back, saves everything and ends the
                    // application.
                    saveAll();
                    app.notifyDestroyed();
                    break;
                case MODIFY_ARCHIVES_FORM:
                    String valueText;
                    // Save, select or OK store the value; any other command returns to the dated
                    // list without changes.
                    if ((command == saveCommand) || (command == selectCommand) || (command == okCommand)) {
                        int strLen = valueField.getString().length();
                        valueText = parseThousandths(valueField.getString());
                        if ((strLen > 0) && (!valueText.startsWith("-"))) {
                            int val = Integer.parseInt(valueText);
                            // pendingAction holds the archive kind chosen in archiveEditMenu.
                            // Calories are stored as parsed, in thousandths; the other kinds are
                            // divided by ten into hundredths, so "12.5" becomes 12500 for calories
                            // and 1250 for the others.
                            switch (pendingAction) {
                                case CALORIES_DATA:
                                    dataStore.editCalorie(val, editIndex);
                                    break;
                                case BURNED_DATA:
                                    dataStore.editBurned(val / 10, editIndex);
                                    break;
                                case MINUTES_DATA:
                                    dataStore.editMinutes(val / 10, editIndex);
                                    break;
                                case DISTANCE_DATA:
                                    dataStore.editDistance(val / 10, editIndex);
                                    break;
                                }
                            alert.setType(AlertType.INFO);
                            alert.setTitle("Salva");
                            alert.setString("Dati Salvati");
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, archiveEditMenu);
                            System.gc();
                            dataStore.save();
                        } else {
                            alert.setTitle("Dati non Validi");
                            alert.setString("Inserisci un Valore Valido");
                            alert.setType(AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, editForm);
                        }
                    } else {
                        display.setCurrent(archiveListMenu);
                    }
                    break;
                case INFO_FORM:
                    // The information page returns to the main menu on any command.
                    display.setCurrent(mainMenu);
                    break;
                case EXERCISE_ENTRY_FORM:
                    if ((command == okCommand) || (command == List.SELECT_COMMAND)) {
                        System.gc();
                      
                        String inCalories, inMinutes, inMeters;
                        // Empty fields parse to "000" and so count as zero; a refused value comes
                        // back as "-" and is caught below.
                        inCalories = parseThousandths(calorieBurnedField.getString());
                        inMinutes = parseThousandths(valueField.getString());
                        inMeters = parseThousandths(distanceField.getString());

                        if ((inCalories.startsWith("-")) || (inMinutes.startsWith("-")) || (inMeters.startsWith("-"))) {
                            alert.setTitle("Dati Non Validi");
                            alert.setString("Inserisci Dati Validi");
                            alert.setType(AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, editForm);
                        } else {
                            int burnedCalories = Integer.parseInt(inCalories);
                            int minutes = Integer.parseInt(inMinutes);
                            int meters = Integer.parseInt(inMeters);
                            System.gc();
                            // All three are stored in hundredths: 250 kcal parses to 250000 and is
                            // added as 25000.
                            dataStore.addBurned(burnedCalories / 10);
                            dataStore.addMinutes(minutes / 10);
                            dataStore.addDistance(meters / 10);
                            alert.setTitle("Esercizio");
                            StringBuffer limitString = new StringBuffer(512);
                            if ((dataStore.burnedAlert) && (dataStore.burnedMax < dataStore.burned[dataStore.burned.length - 1])) {
                                limitString.append("Valore Massimo Delle Calorie Giornaliere Superato.");
                            }
                            if ((dataStore.exerciseAlert) && (dataStore.exerciseMax < dataStore.minutes[dataStore.minutes.length - 1])) {
                                limitString.append("\nValore Massimo Dei Minuti Di Esercizio Giornaliero Superato. ");
                            }
                            if ((dataStore.distanceAlert) && (dataStore.distanceMax < dataStore.distances[dataStore.distances.length - 1])) {
                                limitString.append("\nValore Massimo della Distanza Giornaliera Superato. ");
                            }
                            // Zero calories gets a reminder to enter them separately instead of a
                            // figure; otherwise formatHundredths(burnedCalories / 10) shows 250000
                            // as 250.
                            if (burnedCalories != 0) {
                                limitString.append("\nCalorie Bruciate (kcal): " + formatHundredths(burnedCalories / 10));
                            } else {
                                limitString.append("\nInserisci Separatamente il Valore delle Calorie Bruciate. ");
                            }
                            if (minutes != 0) {
                                limitString.append("\nEsercizio (min): " + formatHundredths(minutes / 10));
                            }

                            if (meters != 0) {
                                limitString.append("\nDistanza (m): " + formatHundredths(meters / 10));
                            }
                            alert.setString(limitString.toString());
                            alert.setType(AlertType.INFO);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, exerciseMenu);
                            dataStore.save();
                        }
                        System.gc();
                    } else if ((command == exitCommand) || (command == backCommand)) {
                        display.setCurrent(exerciseMenu);
                        menuState = 2;
                        System.gc();
                    }
                    break;
            }
            
            System.gc();
        } else if (disp.equals(helpForm)) {
            // The help form carries Back or OK depending on firstStart when it was built; OK ends
            // the first-start guidance.
            if (command == backCommand) {
                display.setCurrent(helpMenu);
            } else if (command == okCommand) {
                display.setCurrent(personalMenu);
                firstStart = false;
            }
        } else if (disp.equals(settingsMenu)) {
            if ((command == List.SELECT_COMMAND) || (command == selectCommand)) {
                switch (((List)disp).getSelectedIndex()) {
                    case 0:
                        // Once the food catalog holds 20 or more records, editing foods is refused
                        // and the settings menu stays on screen.
                        if (foodCatalog.recordCount >= 20) {
                            alert.setTitle("Limite di Inserimento");
                            alert.setString("Spiacente, ma non puoi inserire altri cibi - Hai raggiunto il Limite. Potresti    " 
                                    + "Sorry, but you cannot edit any more foods - you have reached the limit.  You may "
                                    + "modificare il nome di un alimento gi\u00e0 inserito, o resettare tutti i nomi");
                            alert.setType(AlertType.INFO);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert, settingsMenu);
                            break;
                        }
                        menuState = 1;
                        showConsumeMenu();
                        break;
                    case 1:
                        menuState = 1;
                        showExerciseList();
                        System.gc();
                        break;
                    case 2:
                        // Asks for confirmation first; the CLEAR_PREFERENCES_FORM case does the
                        // erasing only on OK.
                        formKind = DietController.CLEAR_PREFERENCES_FORM;
                        editForm = null;
                        editForm = new Form("Impostazioni Iniziali");
                        editForm.addCommand(okCommand);
                        editForm.addCommand(backCommand);
                        editForm.setCommandListener(this);
                        editForm.append("Ripristinare le Impostazioni Iniziali per Alimenti ed Esercizi?");
                        display.setCurrent(editForm);
                        break;
                    case 3:
                        // The confirmation uses resultForm, so its answer is handled in the
                        // pendingAction branch as CLEAR_TOTALS_CONFIRM_FORM.
                        resultForm = null;
                        resultForm = new Form("Elimina i Totali");
                        resultForm.append("Attenzione! I Totali Attuali saranno Azzerati. Vuoi Continuare?");
                        pendingAction = DietController.CLEAR_TOTALS_CONFIRM_FORM;
                        resultForm.addCommand(okCommand);
                        resultForm.addCommand(backCommand);
                        resultForm.setCommandListener(this);
                        display.setCurrent(resultForm);
                        System.gc();
                        break;
                }
            } else if ((command == exitCommand) || (command == backCommand)) {
                display.setCurrent(mainMenu);
            }
        } else if (disp.equals(archiveEditMenu)) {
            if ((command == okCommand) || (command == selectCommand) || (command == List.SELECT_COMMAND)) {
                // formKind is set here rather than when the value editor is built, so Save in that
                // editor reaches the MODIFY_ARCHIVES_FORM case.
                formKind = DietController.MODIFY_ARCHIVES_FORM;
                archiveListMenu = null;
                archiveListMenu = new List("Seleziona Archivio", List.IMPLICIT);
                archiveListMenu.addCommand(editCommand);
                archiveListMenu.addCommand(backCommand);
                archiveListMenu.setCommandListener(this);
                // Rows are dated backward from the device's current date; Calendar.MONTH is
                // zero-based, hence month + 1 in the text.
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DATE);
                // todayIndex caps the rows at dayIndex(now) + 1 however long the array is; with
                // dayIndex 2 only three rows appear, today and the two days before.
                int todayIndex = dataStore.dayIndex(now) + 1;
                switch (((List)disp).getSelectedIndex()) {
                    case 0:
                        pendingAction = CALORIES_DATA;
                        for (int i = dataStore.calories.length - 1; i >= 0; i--) {
                            if (todayIndex > 0) {
                                // Calories are divided by ten into hundredths before formatting,
                                // so 123450 appears as 123.45.
                                archiveListMenu.append("" + day + "/" + (month + 1) + "/" + year + ": " + formatHundredths(dataStore.calories[i] / 10), null);
                                day--;
                                todayIndex--;
                                // When day reaches 0 the date moves to the last day of the
                                // previous month from daysInMonth, plus one for February in leap
                                // years (divisible by 4 but not by 100, or by 400). From 1 March
                                // 2024 the next row is 29/2/2024; from 1 January it is 31 December
                                // of the year before.
                                if (day == 0) {
                                    month--;
                                    if (month < 0) {
                                        year--;
                                        month = 11;
                                    }
                                    day = DataStore.daysInMonth[month];
                                    if ((month == 1) && (((year % 100 != 0) && (year % 4 == 0)) || (year % 400 == 0))) {
                                        day++;
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        pendingAction = BURNED_DATA;
                        for (int i = dataStore.burned.length - 1; i >= 0; i--) {
                            if (todayIndex > 0) {
                                // Burned calories are already in hundredths and show unscaled; the
                                // date stepping is the same as for calories.
                                archiveListMenu.append("" + day + "/" + (month + 1) + "/" + year + ": " + formatHundredths(dataStore.burned[i]), null);
                                day--;
                                todayIndex--;
                                if (day == 0) {
                                    month--;
                                    if (month < 0) {
                                        year--;
                                        month = 11;
                                    }
                                    day = DataStore.daysInMonth[month];
                                    if ((month == 1) && (((year % 100 != 0) && (year % 4 == 0)) || (year % 400 == 0))) {
                                        day++;
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        pendingAction = MINUTES_DATA;
                    for (int i = dataStore.minutes.length - 1; i >= 0; i--) {
                        if (todayIndex > 0) {
                            // Minutes are in hundredths as well and use the same backward date
                            // stepping.
                            archiveListMenu.append("" + day + "/" + (month + 1) + "/" + year + ": " + formatHundredths(dataStore.minutes[i]), null);
                            day--;
                            todayIndex--;
                            if (day == 0) {
                                month--;
                                if (month < 0) {
                                    year--;
                                    month = 11;
                                }
                                day = DataStore.daysInMonth[month];
                                if ((month == 1) && (((year % 100 != 0) && (year % 4 == 0)) || (year % 400 == 0))) {
                                    day++;
                                }
                            }
                        }
                    }
                    break;
                    case 3:
                        pendingAction = DISTANCE_DATA;
                        for (int i = dataStore.distances.length - 1; i >= 0; i--) {
                            if (todayIndex > 0) {
                                // Distances are in hundredths as well and use the same backward
                                // date stepping.
                                archiveListMenu.append("" + day + "/" + (month + 1) + "/" + year + ": " + formatHundredths(dataStore.distances[i]), null);
                                day--;
                                todayIndex--;
                                if (day == 0) {
                                    month--;
                                    if (month < 0) {
                                        year--;
                                        month = 11;
                                    }
                                    day = DataStore.daysInMonth[month];
                                    if ((month == 1) && (((year % 100 != 0) && (year % 4 == 0)) || (year % 400 == 0))) {
                                        day++;
                                    }
                                }
                            }
                        }
                        break;
                }
                System.gc();
                display.setCurrent(archiveListMenu);
            } else {
                // Any other command clears pendingAction and returns to the personal menu.
                pendingAction = 0;
                display.setCurrent(personalMenu);
            }
        } else if (disp.equals(archiveListMenu)) {
            if ((command == editCommand) || (command == List.SELECT_COMMAND) || (command == selectCommand)) {
                editForm = null;
                System.gc();
                // The title takes the date part of a row such as "5/3/2024: 12.5".
                editForm = new Form("Modifica " + archiveListMenu.getString(archiveListMenu.getSelectedIndex()).substring(0, archiveListMenu.getString(archiveListMenu.getSelectedIndex()).indexOf(':')));
                editForm.addCommand(backCommand);
                editForm.addCommand(saveCommand);
                editForm.setCommandListener(this);
                String number = null;
                switch (pendingAction) {
                    case CALORIES_DATA:
                    // The list is newest first, so row 0 is the last array slot: with 7 slots, row
                    // 2 edits index 4.
                    editIndex = dataStore.calories.length - 1 - archiveListMenu.getSelectedIndex();
                    number = formatHundredths(dataStore.calories[editIndex]);
                    valueField = null;
                    // The editor starts from the calorie value divided by ten, in hundredths, so
                    // saving it unchanged gives back the same thousandths: 123450 shows as 123.45
                    // and parses to 123450. The field width is at least 8 and follows the longer,
                    // unscaled text.
                    valueField = new TextField("Modifica in:", formatHundredths(dataStore.calories[editIndex] / 10), number.length() > 8 ? number.length() : 8, 0);
                    break;
                    case BURNED_DATA:
                    editIndex = dataStore.burned.length - 1 - archiveListMenu.getSelectedIndex();
                    number = formatHundredths(dataStore.burned[editIndex]);
                    valueField = null;
                    // The other kinds show the stored hundredths directly: 1250 shows as 12.50,
                    // parses to 12500 and is divided by ten back to 1250 on save.
                    valueField = new TextField("Modifica in:", formatHundredths(dataStore.burned[editIndex]), number.length() > 8 ? number.length() : 8, 0);
                    break;
                    case MINUTES_DATA:
                    editIndex = dataStore.minutes.length - 1 - archiveListMenu.getSelectedIndex();
                    number = formatHundredths(dataStore.minutes[editIndex]);
                    valueField = null;
                    valueField = new TextField("Modifica in:", formatHundredths(dataStore.minutes[editIndex]), number.length() > 8 ? number.length() : 8, 0);
                    break;
                    case DISTANCE_DATA:
                    editIndex = dataStore.distances.length - 1 - archiveListMenu.getSelectedIndex();
                    number = formatHundredths(dataStore.distances[editIndex]);
                    valueField = null;
                    valueField = new TextField("Modifica in:", formatHundredths(dataStore.distances[editIndex]), number.length() > 8 ? number.length() : 8, 0);
                    break;
                }
                editForm.append(valueField);
                display.setCurrent(editForm);
            } else {
                display.setCurrent(archiveEditMenu);
            }
        } else if (disp.equals(helpMenu)) {
            if ((command == List.SELECT_COMMAND) || (command == selectCommand)) {
                switch (((List)disp).getSelectedIndex()) {
                    case 0:
                        alert.setTitle("Software");
                        alert.setString("NutriMate V1i WF-V1i-Calorie-3-0-6-14-01-2008. Sotto la licenza di NutriMate Labs. Copyright 2008. In Fase di Brevettazione. www.nutrimate.example");
                        alert.setType(AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        // Shown without a next screen, so dismissing it returns to the help menu
                        // that was current.
                        display.setCurrent(alert);
                        break;
                    case 1:
                        buildHelpForm();
                        display.setCurrent(helpForm);
                        System.gc();
                        break;
                    case 2:
                        // Both text pages share HELP_PAGE_FORM, and their single Back command
                        // returns to the help menu.
                        formKind = DietController.HELP_PAGE_FORM;
                        editForm = null;
                        editForm = new Form("Indicazioni");
                        editForm.addCommand(backCommand);
                        editForm.setCommandListener(this);
                        editForm.append("Seleziona 'Elimina i Totali' per Rimuovere i Totali Giornalieri Attuali.\n"
								+ "Seleziona 'Modifica Archivi' per Cambiare il valore attuale o precedente di Consumo ed Esercizio.\n"
								+ "Seleziona 'Modifica Alimento' o 'Modifica Esercizio' per salvare le tue preferenze nella nutrizione e nello sport. Se la composizione di un alimento \u00e8 'Traccia' scrivi '-'.\n");
                        display.setCurrent(editForm);
                        break;
                    case 3:
                        formKind = DietController.HELP_PAGE_FORM;
                        editForm = null;
                        editForm = new Form("Supporto");
                        editForm.addCommand(backCommand);
                        editForm.setCommandListener(this);
                        editForm.append("Per il supporto tecnico visita il sito web www.nutrimate.example");
                        display.setCurrent(editForm);
                        break;
                }
            } else if (command == backCommand) {
                display.setCurrent(mainMenu);
            }
        } else if (disp.equals(personalMenu)) {
            if ((command == List.SELECT_COMMAND) || (command == selectCommand)) {
                // limitsForm is rebuilt on every selection, including the weight and archive rows
                // that never show it.
                limitsForm = null;
                limitsForm = new Form("");
                limitsForm.addCommand(okCommand);
                limitsForm.addCommand(backCommand);
                limitsForm.setCommandListener(this);
                switch (((List)disp).getSelectedIndex()) {
                    case 0:
                        // editMode must be EDIT_WEIGHT before the form is shown, or its OK does
                        // nothing.
                        editMode = EDIT_WEIGHT;
                        buildWeightForm(2);
                        display.setCurrent(weightForm);
                        break;
                    case 1:
                        limitsForm.setTitle("Limiti Calorie");
                        limitsForm.append("Tutti i Valori in kcal:");
                        minField = null;
                        // Limits are stored in hundredths and shown in whole units by dividing by
                        // 100, which drops any fraction: 50050 shows as 500.
                        minField = new TextField("Min", "" + (dataStore.intakeMin / 100), 5, TextField.NUMERIC);
                        limitsForm.append(minField);
                        maxField = null;
                        maxField = new TextField("Max", "" + (dataStore.intakeMax / 100), 5, TextField.NUMERIC);
                        limitsForm.append(maxField);
                        idealField = null;
                        idealField = new TextField("Ideale", "" + (dataStore.intakeIdeal / 100), 5, TextField.NUMERIC);
                        limitsForm.append(idealField);
                        
                        alertChoice = null;
                        // The ON/OFF choice is preset from the stored alert flag, with row 0
                        // meaning on.
                        alertChoice = new ChoiceGroup("Avviso Superamento Limite", ChoiceGroup.EXCLUSIVE, new String[]{"ON", "OFF"},
								      null);
                        if (dataStore.intakeAlert) {
                            alertChoice.setSelectedIndex(0, true);
                        } else {
                            alertChoice.setSelectedIndex(1, true);
                        }
                        
                        limitsForm.append(alertChoice);
                        // limitType tells the OK handler which set of limits to write.
                        limitType = CALORIES_DATA;
                        display.setCurrent(limitsForm);
                        break;
                    case 2:
                        limitsForm.setTitle("Limiti Calorie Bruciate");
                        limitsForm.append("Tutti i Valori in kcal:");
                        minField = null;
                        minField = new TextField("Min", "" + (dataStore.burnedMin / 100), 5, TextField.NUMERIC);
                        limitsForm.append(minField);
                        maxField = null;
                        maxField = new TextField("Max", "" + (dataStore.burnedMax / 100), 5, TextField.NUMERIC);
                        limitsForm.append(maxField);
                        idealField = null;
                        idealField = new TextField("Ideale", "" + (dataStore.burnedIdeal / 100), 5, TextField.NUMERIC);
                        limitsForm.append(idealField);
                        
                        alertChoice = null;
                        alertChoice = new ChoiceGroup("Avviso Superamento Limite", ChoiceGroup.EXCLUSIVE, new String[]{"ON", "OFF"}, null);
                        if (dataStore.burnedAlert) {
                            alertChoice.setSelectedIndex(0, true);
                        } else {
                            alertChoice.setSelectedIndex(1, true);
                        }
                        limitsForm.append(alertChoice);
                        limitType = BURNED_DATA;
                        display.setCurrent(limitsForm);
                        break;
                    case 3:
                        limitsForm.setTitle("Limiti Minuti di Esercizio");
                        limitsForm.append("Tutti i Valori in min:");
                        minField = null;
                        minField = new TextField("Min", "" + (dataStore.exerciseMin / 100), 5, TextField.NUMERIC);
                        limitsForm.append(minField);
                        maxField = null;
                        maxField = new TextField("Max", "" + (dataStore.exerciseMax / 100), 5, TextField.NUMERIC);
                        limitsForm.append(maxField);
                        idealField = null;
                        idealField = new TextField("Ideale", "" + (dataStore.exerciseIdeal / 100), 5, TextField.NUMERIC);
                        limitsForm.append(idealField);
                        
                        alertChoice = null;
                        alertChoice = new ChoiceGroup("Avviso Superamento Limite", ChoiceGroup.EXCLUSIVE, new String[]{"ON", "OFF"}, null);
                        if (dataStore.exerciseAlert) {
                            alertChoice.setSelectedIndex(0, true);
                        } else {
                            alertChoice.setSelectedIndex(1, true);
                        }
                        
                        limitsForm.append(alertChoice);
                        limitType = MINUTES_DATA;
                        display.setCurrent(limitsForm);
                        break;
                    case 4:
                        limitsForm.setTitle("Limiti Distanza");
                        limitsForm.append("Tutti i Valori in m:");
                        minField = null;
                        minField = new TextField("Min", "" + (dataStore.distanceMin / 100),
							       5, TextField.NUMERIC);
                        limitsForm.append(minField);
                        maxField = null;
                        maxField = new TextField("Max", "" + (dataStore.distanceMax / 100),
							       5, TextField.NUMERIC);
                        limitsForm.append(maxField);
                        idealField = null;
                        idealField = new TextField("Ideale", "" + (dataStore.distanceIdeal / 100),
							       5, TextField.NUMERIC);
                        limitsForm.append(idealField);

                        alertChoice = null;
                        alertChoice = new ChoiceGroup("Avviso Superamento Limite", ChoiceGroup.EXCLUSIVE, new String[]{"ON", "OFF"}, null);
                        if (dataStore.distanceAlert) {
                            alertChoice.setSelectedIndex(0, true);
                        } else {
                            alertChoice.setSelectedIndex(1, true);
                        }
                        
                        limitsForm.append(alertChoice);
                        limitType = DISTANCE_DATA;
                        display.setCurrent(limitsForm);
                        break;
                    case 5:
                        // The archive editing row goes to archiveEditMenu, whose Back leads back
                        // here.
                        display.setCurrent(archiveEditMenu);
                        break;
                }
            } else if ((command == exitCommand) || (command == backCommand)) {
                display.setCurrent(mainMenu);
            }
        } else if (disp.equals(analysisMenu)) {
            if ((command == List.SELECT_COMMAND) || (command == selectCommand)) {
                switch (((List)disp).getSelectedIndex()) {
                    case 0:
                        // Row 0 opens the charts, row 1 the read-only archives.
                        display.setCurrent(chartMenu);
                        break;
                    case 1:
                        display.setCurrent(archiveMenu);
                        break;
                }
            } else if ((command == exitCommand) || (command == backCommand)) {
                display.setCurrent(mainMenu);
            }
        } else if (disp.equals(archiveMenu)) {
            if ((command == List.SELECT_COMMAND) || (command == selectCommand)) {
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DATE);
                // As in the archive editor, todayIndex limits the rows to dayIndex(now) + 1 days
                // counted back from today.
                int todayIndex = this.dataStore.dayIndex(now) + 1;
                StringBuffer stringBuffer = new StringBuffer(512);
                // ARCHIVES_FORM makes Back on the result return to the archive menu, after which
                // pendingAction falls back to MAIN_MENU_FORM.
                this.pendingAction = ARCHIVES_FORM;
                this.resultForm = null;
                this.resultForm = new Form("");
                this.resultForm.addCommand(backCommand);
                this.resultForm.setCommandListener(this);
                switch (((List)disp).getSelectedIndex()) {
                    case 0:
                        this.resultForm.setTitle("Peso");
                        int rec = 0;
                        // Weight, burned, minutes and distance walk at most the last seven slots;
                        // calories walk the whole array. All of them stop adding rows once
                        // todayIndex runs out.
                        for (int i = this.dataStore.weights.length-1; i >= this.dataStore.weights.length - 7; i--) {
                            if (todayIndex > 0) {
                                stringBuffer.append(day + "/" + (month + 1) + "/" + year + ": ");
                                // Weights are in grams, so 72500 shows as 72kg 500g.
                                stringBuffer.append((this.dataStore.weights[i]/1000) + "kg " + (this.dataStore.weights[i]%1000) + "g\n");
                                todayIndex--;
                                if (--day == 0) {
                                    month--;
                                    if (month < 0) {
                                        year--;
                                        month = 11;
                                    }

                                    day = DataStore.daysInMonth[month];
                                    if (month == 1 && (year % 100 != 0 && year % 4 == 0 || year % 400 == 0)) {
                                        day++;
                                    }
                                }
                            }
                        }

                        this.resultForm.append(stringBuffer.toString());
                        // When the recorded days ran out inside the window, an end-of-archive note
                        // follows the rows; here it is a separate form item, in the other cases it
                        // is part of the text.
                        if (todayIndex < 1) {
                            this.resultForm.append("\nFine Archivio.");
                        }
                        this.display.setCurrent(this.resultForm);
                        System.gc();
                        break;
                    case 1:
                        this.resultForm.setTitle("Calorie");
                        for (int i = this.dataStore.calories.length-1; i >= 0; i--) {
                            if (todayIndex > 0) {
                                // Calories are in thousandths and use formatThousandths here, so
                                // 123450 shows as 123.450 kcal.
                                stringBuffer.append(day + "/" + (month + 1) + "/" + year + ": " + formatThousandths(this.dataStore.calories[i]) + " kcal\n");
                                day--;
                                todayIndex--;
                                if (day == 0) {
                                    month--;
                                    if (month < 0) {
                                        year--;
                                        month = 11;
                                        // The December wrap sets the day inside the year branch
                                        // here; the resulting date is the same as in the other
                                        // loops.
                                        day = DataStore.daysInMonth[11];
                                    } else {
                                        day = DataStore.daysInMonth[month];
                                    }
                                    if (month == 1 && (year % 100 != 0 && year % 4 == 0 || year % 400 == 0)) {
                                        day++;
                                    }
                                }
                            }
                        }

                        if (todayIndex < 1) {
                            stringBuffer.append("\nFine Archivio.");
                        }
                        this.resultForm.append(stringBuffer.toString());
                        this.display.setCurrent(this.resultForm);
                        System.gc();
                        break;
                    case 2:
                        this.resultForm.setTitle("Calorie Bruciate");
                        // Only the last seven slots are walked; burned calories are in hundredths.
                        for (int i = this.dataStore.burned.length-1; i >= this.dataStore.burned.length - 7; i--) {
                            if (todayIndex > 0) {
                                stringBuffer.append(day + "/" + (month + 1) + "/" + year + ": " + formatHundredths(this.dataStore.burned[i]) + " kcal\n");
                                todayIndex--;
                                if (--day == 0) {
                                    month--;
                                    if (month < 0) {
                                        year--;
                                        month = 11;
                                    }

                                    day = DataStore.daysInMonth[month];
                                    if (month == 1 && (year % 100 != 0 && year % 4 == 0 || year % 400 == 0)) {
                                        day++;
                                    }
                                }
                            }
                        }

                        if (todayIndex < 1) {
                            stringBuffer.append("\nFine Archivio.");
                        }

                        this.resultForm.append(stringBuffer.toString());
                        this.display.setCurrent(this.resultForm);
                        System.gc();
                        break;
                    case 3:
                        this.resultForm.setTitle("Minuti di Esercizio");
                        // Only the last seven slots are walked; minutes are in hundredths.
                        for (int i = this.dataStore.minutes.length-1; i >= this.dataStore.minutes.length - 7; i--) {
                            if (todayIndex > 0) {
                                stringBuffer.append(day + "/" + (month + 1) + "/" + year + ": " + formatHundredths(this.dataStore.minutes[i]) + " min\n");
                                todayIndex--;
                                if (--day == 0) {
                                    month--;
                                    if (month < 0) {
                                        year--;
                                        month = 11;
                                    }

                                    day = DataStore.daysInMonth[month];
                                    if (month == 1 && (year % 100 != 0 && year % 4 == 0 || year % 400 == 0)) {
                                        day++;
                                    }
                                }
                            }
                        }

                        if (todayIndex < 1) {
                            stringBuffer.append("\nFine Archivio.");
                        }

                        this.resultForm.append(stringBuffer.toString());
                        this.display.setCurrent(this.resultForm);
                        System.gc();
                        break;
                    case 4:
                        this.resultForm.setTitle("Distanza");

                        // Only the last seven slots are walked; distances are in hundredths of a
                        // meter.
                        for (int i = this.dataStore.distances.length-1; i >= this.dataStore.distances.length - 7; i--) {
                            if (todayIndex > 0) {
                                stringBuffer.append(day + "/" + (month + 1) + "/" + year + ": " + formatHundredths(this.dataStore.distances[i]) + " m\n");
                                todayIndex--;
                                if (--day == 0) {
                                    month--;
                                    if (month < 0) {
                                        year--;
                                        month = 11;
                                    }

                                    day = DataStore.daysInMonth[month];
                                    if (month == 1 && (year % 100 != 0 && year % 4 == 0 || year % 400 == 0)) {
                                        day++;
                                    }
                                }
                            }
                        }

                        if (todayIndex < 1) {
                            stringBuffer.append("\nFine Archivio.");
                        }

                        this.resultForm.append(stringBuffer.toString());
                        this.display.setCurrent(this.resultForm);
                        System.gc();
                        break;
                }
            } else if (command == exitCommand || command == backCommand) {
                // Back from the archive menu returns to the analysis menu.
                this.display.setCurrent(this.analysisMenu);
            }
        } else if (disp.equals(chartMenu)) {
            if (command == List.SELECT_COMMAND || command == selectCommand) {
                switch (((List)disp).getSelectedIndex()) {
                    case 0:
                        this.pendingAction = WEIGHT_DATA;
                        // chartType is set on the store that the new ChartCanvas receives: weight
                        // 5, calories 1, burned 6, minutes 7, distance 8.
                        dataStore.chartType = 5;
                        break;
                    case 1:
                        this.pendingAction = CALORIES_DATA;
                        dataStore.chartType = 1;
                        break;
                    case 2:
                        this.pendingAction = BURNED_DATA;
                        dataStore.chartType = 6;
                        break;
                    case 3:
                        this.pendingAction = MINUTES_DATA;
                        dataStore.chartType = 7;
                        break;
                    case 4:
                        this.pendingAction = DISTANCE_DATA;
                        dataStore.chartType = 8;
                }

                // When no row matched, chartType and pendingAction keep their previous values and
                // the chart is still rebuilt.
                graphView = null;
                graphView = new ChartCanvas(dataStore, this);
                graphView.addCommand(backCommand);
                graphView.setCommandListener(this);
                display.setCurrent(graphView);
            } else if (command == exitCommand || command == backCommand) {
                // Back from the chart menu returns to the analysis menu.
                display.setCurrent(this.analysisMenu);
            }
        } else if (command == backCommand) {
            display.setCurrent(this.mainMenu);
        }

        // Checked after the per-screen branch, so exit from any screen ends here: a saving message
        // is put on the main menu and a SaveThread is started with this controller and the store.
        if (command == exitCommand) {
            statusText = "Salvataggio dei Dati...";
            mainMenu.refresh();
            display.setCurrent(mainMenu);
            SaveThread save = new SaveThread(this, dataStore);
            try {
                // This pauses the calling event thread for 100 ms, not the new SaveThread, and only
                // then is the save thread started.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            save.start();
        }

    }

    /**
     * Writes the first-start flag into the store, then asks both catalogs to save; the details
     * form calls this just before the application ends.
     */
    public final void saveAll() {
        dataStore.setFirstStart(firstStart);
        foodCatalog.saveSelection();
        exerciseCatalog.saveTrackRecord();
    }

    /**
     * Keeps the current screen in the static lastScreen for restoreScreen.
     */
    public final void rememberScreen() {
        lastScreen = display.getCurrent();
    }

    /**
     * lastScreen is static, so it is shared by every controller instance. When nothing was
     * remembered, showSelection is set and the main menu refreshed before the start screen is
     * handed on.
     */
    public final void restoreScreen() {
        if (lastScreen != null) {
            display.setCurrent(lastScreen);
        } else {
            statusText = "";
            showSelection = true;
            mainMenu.refresh();
            // The LimitAlertTask is constructed with the main menu and the start screen chosen by
            // the constructor, and no reference to it is kept.
            new LimitAlertTask(this, mainMenu,
                               startScreen);
        }
    }

    //-----sub-screen management------------------------------

    private void showQuantityForm(int quantity) {
        // quantity is in hundredths of a unit; the calorie line is computed once for this preset
        // and is not updated while the user types.
        formKind = DietController.CONSUME_FORM;
        editForm = null;
        editForm = new Form("Consumo");
        editForm.addCommand(okCommand);
        editForm.addCommand(backCommand);
        editForm.setCommandListener(this);
        valueField = null;
        // NUMERIC with four characters, so whole quantities up to 9999 units.
        valueField = new TextField("Quantit\u00e0:", formatHundredths(quantity), 4, TextField.NUMERIC);
        editForm.append(valueField);

        editForm.append(foodCatalog.foodNames[groupIndex][itemIndex] + "\n");
        String value = (foodCatalog.calories[groupIndex][itemIndex] == -1) ? "Traccia" : formatThousandths(foodCatalog.calories[groupIndex][itemIndex] * quantity / 100);
        editForm.append("Calorie (kcal): " + value + "\n");

        display.setCurrent(editForm);
    }

    /**
     * In logging mode row 0 of the group list is direct calorie entry, so groups start at row 1;
     * in editing mode that row is absent and rows map to groups directly.
     */
    private void showFoodList(int category) {
        int i = 0;

        if (category == 0 && menuState == 2) {
            // direct calorie entry
            showCalorieEntry();
        } else {
            // food group
            i = (menuState == 2) ? category - 1 : category;
            groupIndex = i; //save for later
            int n = foodCatalog.foodNames[i].length;
            // The list is rebuilt when it does not exist yet or when foodCatalog.isEnabled reports
            // true for the group; otherwise the rows already in foodMenu are shown unchanged,
            // title included.
            if (!(foodMenu == null || foodCatalog.isEnabled(i))) {
                // do nothing - same list
            } else {
                String[] names = new String[n];

                // Copies the group's names so the list gets its own array of row texts.
                for (int j = 0; j < n; j++) {
                    names[j] = foodCatalog.foodNames[i][j];
                }

                if (foodMenu == null) {
                    foodMenu = new List("Consumo", Choice.IMPLICIT, names, null);
                    foodMenu.addCommand(selectCommand);
                    foodMenu.addCommand(backCommand);
                    foodMenu.setCommandListener(this);
                } else {
                    // An existing list is emptied from the last row down and refilled, keeping the
                    // same List object, and then foodCatalog.enableOnly is called for the group.
                    int j = foodMenu.size();
                    for (j--; j > -1; j--) {
                        foodMenu.delete(j);
                    }
                    for (j = 0; j < n; j++) {
                        foodMenu.append(names[j], null);
                    }
                    foodCatalog.enableOnly(i);
                }

                // The title follows menuState only on a rebuild.
                if (menuState == 2) {
                    foodMenu.setTitle("Consumo");
                } else {
                    foodMenu.setTitle("Modifica");
                }
            }
            
            display.setCurrent(foodMenu);
        }
    }

    /**
     * Builds the group list once, with ten icons for foodCatalog.categories and a direct-entry row
     * inserted at index 0, 11 rows in all. Any exception, such as an icon that cannot be loaded,
     * is swallowed and leaves consumeMenu unset. The method returns true in every case.
     */
    private boolean ensureConsumeMenu() {
        if (consumeMenu == null) {
            try {
                Image[] images = new Image[] {
                    Image.createImage("/beverages.png"),
                    Image.createImage("/carbs.png"),
                    Image.createImage("/dairy.png"),
                    Image.createImage("/fruit.png"),
                    Image.createImage("/soups.png"),
                    Image.createImage("/meat.png"),
                    Image.createImage("/cereal.png"),
                    Image.createImage("/mealsmisc.png"),
                    Image.createImage("/vegetable.png"),
                    Image.createImage("/mealsmisc1.png")};
                Image enterValueImage;
                enterValueImage = Image.createImage("/consume12.png");

                consumeMenu = new List("Consumo", Choice.IMPLICIT, foodCatalog.categories, images);
                consumeMenu.addCommand(selectCommand);
                consumeMenu.addCommand(backCommand);
                consumeMenu.setCommandListener(this);
                consumeMenu.insert(0, "Inserisci Valore", enterValueImage);
            } catch (Exception e) {
                // continue
            }
        }

        return true;
    }

    /**
     * Builds the fixed menus once, before any command can arrive. Each icon set repeats one image
     * for every row; if it cannot be loaded the array becomes null and the list has no icons.
     * Placeholder forms, fields and the shared alert are also created here so the handlers find
     * them in place.
     */
    private void initMenus() {
        //Main Menu
        mainMenu.addCommand(selectCommand);
        mainMenu.addCommand(exitCommand);
        mainMenu.setCommandListener(this);

        Image[] images;
        try {
            // One image object is shared by all four settings rows.
            images = new Image[4];
            Image image = Image.createImage("/settings12.png");
            for (int i = 0; i < 4; i++) {
                images[i] = image;
            }
        } catch (Exception e) {
            images = null;
        }
        //Settings Menu
        settingsMenu = new List("Impostazioni", Choice.IMPLICIT,
				new String[] {"Modifica Alimenti", "Modifica Esercizi",
					      "Impostazioni Iniziali", "Elimina i Totali"}, images);
        settingsMenu.addCommand(selectCommand);
        settingsMenu.addCommand(backCommand);
        settingsMenu.setCommandListener(this);
        
        //analysis menu
        try {
            images = new Image[2];
            Image image = Image.createImage("/analysis12.png");
            for (int i = 0; i < 2; i++) {
                images[i] = image;
            }
        } catch (Exception e) {
            images = null;
        }
        analysisMenu = new List("Analisi", Choice.IMPLICIT, new String[] {"Grafici Giornalieri", "Archivi Giornalieri"}, images);
        analysisMenu.addCommand(selectCommand);
        analysisMenu.addCommand(backCommand);
        analysisMenu.setCommandListener(this);

        //archive menu
        try {
            images = new Image[5];
            Image image = Image.createImage("/analysis12.png");
            for (int i = 0; i < 5; i++) {
                images[i] = image;
            }
        } catch (Exception e) {
            images = null;
        }
        archiveMenu = new List("Archivi", Choice.IMPLICIT, new String[] {"Peso", "Calorie", "Calorie Bruciate", "Minuti di Esercizio", "Distanza"}, images);
        archiveMenu.addCommand(selectCommand);
        archiveMenu.addCommand(backCommand);
        archiveMenu.setCommandListener(this);

        //charts menu
        try {
            images = new Image[5];
            Image image = Image.createImage("/analysis12.png");
            for (int i = 0; i < 5; i++) {
                images[i] = image;
            }
        } catch (Exception e) {
            images = null;
        }
        chartMenu = new List("Grafici", Choice.IMPLICIT, new String[] {"Peso", "Calorie", "Calorie Bruciate", "Minuti di Esercizio", "Distanza"}, images);
        chartMenu.addCommand(selectCommand);
        chartMenu.addCommand(backCommand);
        chartMenu.setCommandListener(this);

        //Personal menu
        try {
            images = new Image[6];
            Image image = Image.createImage("/personalfile12.png");
            for (int i = 0; i < 6; i++) {
                images[i] = image;
            }
        } catch (Exception e) {
            images = null;
        }
        personalMenu = new List("Archivio Personale", Choice.IMPLICIT, new String[] {"Modifica Peso", "Limiti Calorie", "Limiti Calorie Bruciate", "Limiti Minuti di Esercizio",
										     "Limiti Distanza", "Modifica Archivi"}, images);
        personalMenu.addCommand(selectCommand);
        personalMenu.addCommand(backCommand);
        personalMenu.setCommandListener(this);

        //Forms and Alert
        editForm = null;
        // Placeholder editForm and resultForm; the builders replace them before they are shown.
        editForm = new Form("temp");
        editForm.addCommand(okCommand);
        editForm.addCommand(backCommand);
        editForm.setCommandListener(this);
        resultForm = null;
        resultForm = new Form("temp");
        resultForm.addCommand(backCommand);
        resultForm.setCommandListener(this);
        valueField = null;
        valueField = new TextField("temp", null, 5, TextField.NUMERIC);
        nameField = null;
        nameField = new TextField("temp", null, 25, 0);
        // The single Alert reused by every message in this class.
        alert = new Alert("temp");

        //modify archives menu
        archiveEditMenu = new List("Modifica Archivi", Choice.IMPLICIT, new String[] {"Calorie", "Calorie Bruciate", "Minuti di Esercizio", "Distanza"}, null);
        archiveEditMenu.addCommand(selectCommand);
        archiveEditMenu.addCommand(backCommand);
        archiveEditMenu.setCommandListener(this);
    }

    /**
     * Creates an empty limits form with OK and Back; the personal menu replaces it with a filled
     * form before one is shown.
     */
    private void initLimitsForm() {
        limitsForm = null;
        limitsForm = new Form("Modifica i Limiti");
        limitsForm.addCommand(okCommand);
        limitsForm.addCommand(backCommand);
        limitsForm.setCommandListener(this);
    }

    /**
     * Only mode 2 adds fields; any other mode gives a form with commands only. The fields split
     * the last weights slot and the ideal weight, both in grams, into kg and g.
     */
    private void buildWeightForm(int mode) {
        weightForm = null;
        weightForm = new Form("Peso");
        weightForm.addCommand(okCommand);
        weightForm.addCommand(backCommand);
        weightForm.setCommandListener(this);
        switch (mode) {
            case 2:
                weightForm.append("Peso Attuale:");

                int weight = 0;
                int ideal = 0;

                weight = dataStore.weights[dataStore.weights.length - 1];
                ideal = dataStore.idealWeight;

                kgField = null;
                // Three NUMERIC characters per field, so up to 999 kg or 999 g.
                kgField = new TextField("kg", "" + (weight / 1000), 3, TextField.NUMERIC);
                weightForm.append(kgField);
                gramField = null;
                gramField = new TextField("g", "" + (weight % 1000), 3, TextField.NUMERIC);
                weightForm.append(gramField);
                weightForm.append("Peso Ideale:");
                idealKgField = null;
                idealKgField = new TextField("kg", "" + (ideal / 1000), 3, TextField.NUMERIC);
                weightForm.append(idealKgField);
                idealGramField = null;
                idealGramField = new TextField("g", "" + (ideal % 1000), 3, TextField.NUMERIC);
                weightForm.append(idealGramField);
                break;
        }
    }

    /**
     * Rebuilt on every use so its single command matches firstStart at that moment: OK on a first
     * start, which leads to the personal menu and clears firstStart, otherwise Back to the help
     * menu.
     */
    private void buildHelpForm() {
        helpForm = null;
        helpForm = new Form("Come Iniziare");
        if (firstStart) {
            helpForm.addCommand(okCommand);
        } else {
            helpForm.addCommand(backCommand);
        }
        helpForm.setCommandListener(this);
        helpForm.append("Iniziare con NutriMate \u00e8 facile.\n"
			+ "Prima inserisci i tuoi dettagli selezionando 'Archivio Personale' nel menu principale.\n"
			+ "Seleziona 'Modifica Peso' per impostare il 'Peso Attuale' e il 'Peso Ideale'.\n");
        helpForm.append("Qui puoi inserire i tuoi limiti Minimo, Massimo e Ideale per le Calorie, Calorie Bruciate, Minuti di Esercizio e Distanza.");
        helpForm.append("Adesso per registrare il tuo consumo, seleziona il nome dell'alimento o della bevanda dal menu 'Consumo' "
			+ "oppure seleziona l'opzione 'Inserisci Valore' dal menu 'Consumo' e digita il valore delle Calorie direttamente .\n");
        helpForm.append("Per registrare i tuoi Esercizi, seleziona l'esercizio dal menu 'Esercizio' oppure seleziona 'Inserisci Valori' "
			+ "e digita direttamente i valori delle Calorie Bruciate, Minuti di Esercizio e Distanza. \n");
        helpForm.append("Scegli 'Dati Attuali' dal Menu Principale per vedere il tuo consumo totale per oggi.\n"
			+ "Seleziona 'Analisi' dal Menu Principale per analizzare il tuo progresso in NutriMate.");
    }

    /**
     * Shows the exercise list in the mode given by menuState, or an alert while the catalog is
     * still loading or holds no names.
     */
    private void showExerciseList() {
        if (exerciseCatalog.busy) {
            alert.setTitle("Inizializzazione...");
            alert.setString("Inizializzazione degli Esercizi - Attendere Prego");
            alert.setType(AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            // Shown without a next screen, so dismissing it returns to whatever was current.
            display.setCurrent(alert);
        } else {
            int n = exerciseCatalog.exerciseNames.length;

            // With no names there is nothing to list, so the method stops after the alert.
            if (n <= 0) {
                alert.setTitle("Nessun Esercizio");
                alert.setString("Non ci sono Esercizi Registrati");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
                return;
            }

            // The list is rebuilt only when it is missing or when the catalog's ready flag is set;
            // otherwise the existing rows are reused.
            if (exerciseMenu == null || exerciseCatalog.ready) {
                String[] names = new String[n];
                for (int i = 0; i < n; i++) {
                    names[i] = exerciseCatalog.exerciseNames[i];
                }
                if (exerciseMenu == null) {

                    Image[] images;
                    try {
                        // Icons for 21 rows: the workout icon for row 0 and one shared job icon
                        // for the rest; any load failure drops all icons.
                        images = new Image[21];
                        images[0] = Image.createImage("/workouts.png");
                        Image image = Image.createImage("/job.png");
                        for (int j = 1; j < 21; j++) {
                            images[j] = image;
                        }
                    } catch (Exception e) {
                        images = null;
                    }
                    exerciseMenu = new List("Esercizio", Choice.IMPLICIT, names, images);
                    exerciseMenu.addCommand(selectCommand);
                    exerciseMenu.addCommand(backCommand);
                    exerciseMenu.setCommandListener(this);
                } else {
                    int j = exerciseMenu.size();
                    for (j--; j > -1; j--) {
                        exerciseMenu.delete(j);
                    }
                    Image icon;
                    try {
                        icon = Image.createImage("/job.png");
                    } catch (Exception e) {
                        icon = null;
                    }
                    for (j = 0; j < n; j++) {
                        exerciseMenu.append(names[j], icon);
                    }
                }
                // ready is cleared after a rebuild, so later calls reuse the list until the
                // catalog sets it again.
                exerciseCatalog.ready = false;
            }
            // Row 0 is the direct-entry row. With 21 rows it is removed for editing, which makes
            // row k stand for exerciseNames[k + 1]; with 20 rows it is inserted again for logging.
            // Other sizes are left as they are.
            if (menuState == 1) {
                exerciseMenu.setTitle("Modifica");
                if (exerciseMenu.size() == 21) {
                    exerciseMenu.delete(0);
                }
            } else if (menuState == 2) {
                Image icon;
                try {
                    icon = Image.createImage("/workouts.png");
                    if (exerciseMenu.size() == 20) {
                        exerciseMenu.insert(0, "Inserisci i Valori", icon);
                    }
                    exerciseMenu.setTitle("Esercizio");
                } catch (Exception e) {
                    // continue
                }
            }

            display.setCurrent(exerciseMenu);
        }
    }

    /**
     * Same row-0 handling for food groups: editing drops the direct-entry row when there are 11
     * rows, logging inserts it when there are 10. If the icon cannot be loaded in logging mode,
     * neither the insert nor the title change happens.
     */
    private void showConsumeMenu() {
        if (ensureConsumeMenu()) {

            if (menuState == 1) {
                if (consumeMenu.size() == 11) {
                    consumeMenu.delete(0);
                }
                consumeMenu.setTitle("Modifica");
            } else if (menuState == 2) {
                Image icon;
                try {
                    icon = Image.createImage("/consume12.png");
                    if (consumeMenu.size() == 10) {
                        consumeMenu.insert(0, "Inserisci i Valori", icon);
                    }
                    consumeMenu.setTitle("Consumo");
                } catch (Exception e) {
                    // continue
                }
            }

            display.setCurrent(consumeMenu);
        }
    }

    /**
     * Summarises the last slot of each array: calories in thousandths, weight in grams, and
     * burned, minutes and distance in hundredths, each through the matching formatter.
     * pendingAction is set so Back returns to the main menu.
     */
    private void showTotals() {
        StringBuffer prompt;
        prompt = new StringBuffer(512);
        this.pendingAction = MAIN_MENU_FORM;
        resultForm = null;
        resultForm = new Form("Dati Attuali");
        resultForm.addCommand(backCommand);
        resultForm.setCommandListener(this);
        prompt.append("Totali Attuali:\n");
        prompt.append("Calorie: " + formatThousandths(dataStore.calories[dataStore.calories.length - 1]) + " kcal\n");
        prompt.append("Peso: ");
        int weightValue = dataStore.weights[dataStore.weights.length - 1];
        prompt.append(weightValue/1000 + "kg ");
        prompt.append(weightValue%1000 + "g\n");
        prompt.append("Calorie Bruciate: " + formatHundredths(dataStore.burned[dataStore.burned.length -
										1]) + " kcal\n");
        prompt.append("Minuti di Esercizio: " + formatHundredths(dataStore.minutes[dataStore.minutes.length - 1]) + " min\n");
        prompt.append("Distanza: " + formatHundredths(dataStore.distances[dataStore.distances.length -
									  1]) + " m");
        resultForm.append(prompt.toString());
        display.setCurrent(resultForm);
    }
    
    /**
     * Turns decimal text into an integer string scaled by 1000, or "-" for anything it refuses: a
     * character other than a digit or '.', a second '.', or more than three digits after the
     * point. "12.5" gives "12500", "7" gives "7000", ".05" gives "050", and an empty string gives
     * "000". Callers test for a leading '-' or rely on parseInt failing.
     */
    private static String parseThousandths(String num) {
        char[] c = num.toCharArray();
        StringBuffer value = new StringBuffer(10);
        boolean fracbegan = false;
        int trueoffset = 3, offset = 3;
        
        for (int i = 0; i < c.length; i++) {
            if (Character.isDigit(c[i])) {
                value.append(c[i]);
            } else if (c[i] == '.') {
                // A point is accepted only if at most three characters follow it; trueoffset
                // becomes three minus that count, the number of zeros still needed. For "12.5" the
                // point sits at index 2 of 4 characters with one digit after it, so two zeros are
                // appended.
                if (!fracbegan && (i >= c.length - 1 - offset)) {
                    fracbegan = true;
                    trueoffset = i - (c.length - 1 - offset);
                } else {
                    return "-";
                }
            } else {
                return "-";
            }
        }
        //append zeros to extend value out to thousandths' decimal place
        for (int i = 0; i < trueoffset; i++) {
            value.append('0');
        }
        return value.toString();
    }
    
    /**
     * Prints a value held in hundredths: the whole part, then exactly two decimals only when the
     * fraction is not zero. 1250 gives "12.50", 1205 gives "12.05", 1200 gives "12", and -5 gives
     * "-0.05".
     */
    private static String formatHundredths(int value) {
        int place = 100;
        StringBuffer num = new StringBuffer(10);
        
        if (value < 0) {
            num.append('-');
            value = -value;
        }
        num.append(value / 100);
        if (value % 100 > 0) {
            num.append('.');
            // Each pass takes the remainder below the current place and divides it by the next
            // lower place to get one digit, so leading zeros in the fraction are kept.
            while (place > 1) {
                int t = value % place;
                place /= 10;
                if (place != 1) {
                    t /= place;
                }
                num.append(t);
            }
        }
        return num.toString();
    }
    
    /**
     * Same scheme with three decimals for values in thousandths: 104500 gives "104.500", 45 gives
     * "0.045" and 12000 gives "12".
     */
    private static String formatThousandths(int value) {
        int place = 1000;
        StringBuffer num = new StringBuffer(10);
        
        if (value < 0) {
            num.append('-');
            value = -value;
        }
        num.append(value / 1000);
        if (value % 1000 > 0) {
            num.append('.');
            while (place > 1) {
                int t = value % place;
                place /= 10;
                if (place != 1) {
                    t /= place;
                }
                num.append(t);
            }
        }
        return num.toString();
    }
    
    /**
     * Shows a problem reported by a Loadable store over the current screen. Title and text are
     * replaced first, even when a DataStore with quiet set then returns without showing anything.
     */
    public final void showNotice(Loadable store) {
        alert.setTitle(store.getTitle());
        alert.setString(store.getMessage());

        if (store instanceof DataStore) {
            if (((DataStore)store).quiet) {
                return;
            }
            alert.setType(AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
        } else {
            alert.setType(AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
        }
        
        display.setCurrent(alert, display.getCurrent());
    }
    
    /**
     * Direct calorie entry in whole kcal, up to four digits; the CALORIE_ENTRY_FORM case reads the
     * text without scaling it.
     */
    private void showCalorieEntry() {
        formKind = DietController.CALORIE_ENTRY_FORM;
        editForm = null;
        editForm = new Form("Quante?");
        editForm.addCommand(okCommand);
        editForm.addCommand(backCommand);
        editForm.setCommandListener(this);
        valueField = null;
        valueField = new TextField("Calorie (kcal) ", "0", 4, TextField.NUMERIC);
        editForm.append(valueField);
        display.setCurrent(editForm);
    }
    
    /**
     * Three NUMERIC fields, all preset to 0, for calories (5 digits), minutes (4) and meters (6);
     * the minutes field is held in valueField, which the EXERCISE_ENTRY_FORM case reads.
     */
    private void showExerciseEntry() {
        System.gc();
        editForm = null;
        editForm = new Form("Esercizio");
        editForm.addCommand(okCommand);
        editForm.addCommand(backCommand);
        editForm.setCommandListener(this);

        formKind = DietController.EXERCISE_ENTRY_FORM;

        calorieBurnedField = null;
        calorieBurnedField = new TextField("Calorie Bruciate (kcal): ", "0", 5, TextField.NUMERIC);
        editForm.append(calorieBurnedField);
        valueField = null;
        valueField = new TextField("Esercizio (min): ", "0", 4, TextField.NUMERIC);
        editForm.append(valueField);

        distanceField = null;
        distanceField = new TextField("Distanza (m): ", "0", 6, TextField.NUMERIC);
        editForm.append(distanceField);
        display.setCurrent(editForm);
        System.gc();
    }

    /**
     * Maps the canvas selection to screens: 1 totals, 2 food logging, 3 exercise logging, 4
     * analysis, 5 personal archive, 6 settings, 7 a newly built help menu, 8 a notice page, 9
     * save. 0 and other values do nothing. Both logging rows set menuState to 2 before the list is
     * shown, because the lists read it.
     */
    public final void handleMainMenu() {
        switch (mainMenu.selectedIndex) {
            case 1:
                showTotals();
                break;
            case 2:
                menuState = 2;
                showConsumeMenu();
                break;
            case 3:
                menuState = 2;
                showExerciseList();
                break;
            case 4:
                display.setCurrent(analysisMenu);
                System.gc();
                break;
            case 5:
                display.setCurrent(personalMenu);
                break;
            case 6:
                display.setCurrent(settingsMenu);
                System.gc();
                break;
            case 7:
                Image[] images;
                try {
                    images = new Image[4];
                    Image icon = Image.createImage("/information12.png");
                    for (int i = 0; i < 4; i++) {
                        images[i] = icon;
                    }
                } catch (Exception e) {
                    images = null;
                }
                helpMenu = new List("Aiuto", Choice.IMPLICIT, new String[] {"Software", "Come Iniziare", "Indicazioni",
										    "Supporto"}, images);
                helpMenu.addCommand(selectCommand);
                helpMenu.addCommand(backCommand);
                helpMenu.setCommandListener(this);
                display.setCurrent(helpMenu);
                break;
            case 8:
                editForm = null;
                formKind = DietController.INFO_FORM;
                editForm = new Form("Attenzione");
                editForm.addCommand(backCommand);
                editForm.setCommandListener(this);
                editForm.append("Questo sistema non \u00e8 un dispositivo medico. Il creatore di questo sistema non ha la licenza di dare consigli medici. "
				+ "A causa della grande variet\u00e0 nei valori della composizione degli alimenti e i valori delle calorie bruciate negli esercizi, ci potrebbe "
				+ "essere un alto margine di errore in tutti i calcoli e le statistiche contenute in questo sistema. "
				+ "Il creatore di questo sistema raccomanda di consulatare un professionista della salute per maggiori consigli sulla nutrizione e sul fitness.");
                display.setCurrent(editForm);
                break;
            // Same save sequence as the exit command: a saving message on the main menu, a 100 ms
            // pause of the calling thread, then the SaveThread starts.
            case 9:
                statusText = "Salvataggio dei dati...";
                mainMenu.refresh();
                display.setCurrent(mainMenu);
                SaveThread save = new SaveThread(this, dataStore);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                save.start();
                break;
            default:
                break;
        }
    }
    
    /**
     * Marks the weight form's mode in editMode; the weight OK handler compares against it.
     */
    private static final int EDIT_WEIGHT = -2;

    // data kinds used for limits, archives and charts
    private static final int CALORIES_DATA = 2, WEIGHT_DATA = 18, BURNED_DATA = 20, MINUTES_DATA = 21, DISTANCE_DATA = 22;

    /**
     * Return targets for the resultForm and alert branch, stored in pendingAction. ARCHIVES_FORM
     * has the same value as CALORIES_DATA, so what pendingAction means depends on which branch
     * reads it.
     */
    private static final byte MAIN_MENU_FORM = 1;

    private static final byte ARCHIVES_FORM = 2;

    private static final byte RETURN_MENU_FORM = 9;

    private static final byte SETTINGS_MENU_FORM = 10;

    private static final byte CLEAR_TOTALS_CONFIRM_FORM = 11;

    /**
     * Shared slot for either a return target or a data kind: the archive editor and the chart menu
     * store data kinds here, while result screens store return targets.
     */
    private int pendingAction;
    
}
