package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

// This class stores the app's hard-coded food categories, food names and
// calorie values, and loads and saves the user's edits to them.
//
// 2 persistant storage areas are utilized : "TrackingFoods"
// for storing the current selection, and "Foods" for saving and
// loading the user's food & calorie database (which may get edited).
public final class FoodDatabase extends Thread implements Loadable
{
	// This array stores the database of foods as custom names.
	public String[][] foodNames;

	// The actual caloric value of foods.
	public int[][] calories;

	// The record id in persistant storage of each edited food
    private byte[][] recordIds;

    // Keeps track of which foods have been edited.
    private boolean[][] edited;

    // This boolean array stores the status of each category page.
    // A value of false means that the category is disabled.
    private boolean[] enabled;

    // The name of each category page
    public String[] categories;

    /**
     * One byte of flags per food, in the same 10 x 20 shape after initData. editFood copies both
     * bytes into bytes 28 and 29 of a record, and saveSelection copies the selected cell's bytes
     * into the selection record.
     */
    public byte[][] flagsPrimary, flagsSecondary;

    /**
     * -1 in either field means no food is selected.
     */
    public byte selectedRow, selectedColumn;

    /**
     * Set only when a storage operation fails. The field is empty until then and keeps its text
     * until the next failure overwrites it.
     */
    public String statusTitle;

    public String statusMessage;

    /**
     * The number of records in Foods as known here. run adds to it, editFood adds one per new
     * record, and eraseFoods resets it.
     */
    public int recordCount;

    private DietController listener;

    /**
     * Shared by every method, and each one leaves it null on exit.
     */
    private RecordStore store;

    /**
     * Every array stays null until run or initialize calls initData. editFood, isEnabled and
     * enableOnly need that to have happened first.
     */
    public FoodDatabase(DietController dc)
    {
        store = null;
        listener = dc;
        categories = null;
        calories = null;
        foodNames = null;
        edited = null;
        recordIds = null;
        enabled = null;
        flagsSecondary = flagsPrimary = null;
        selectedColumn = selectedRow = -1;
        statusMessage = statusTitle = "";
        recordCount = 0;
    }

    public final String getMessage()
    {
        return statusMessage;
    }

    public final String getTitle()
    {
        return statusTitle;
    }

    /**
     * Writes the selected row, the selected column and that cell's two flags to record 1 of
     * "TrackingFoods". The store is opened without create, and setRecord needs record 1 to exist,
     * so nothing is saved unless both already exist. Any RecordStoreException is dropped without
     * notice.
     */
    public final void saveSelection()
    {
        try
        {
            store = RecordStore.openRecordStore("TrackingFoods", false);
            byte[] misc = new byte[5];
            misc[0] = selectedRow;
            misc[1] = selectedColumn;
            // With nothing selected (both -1, as the constructor sets them), bytes 2 and 3 stay 0.
            // Byte 4 is always 0.
            if(selectedColumn >= 0 && selectedRow >= 0)
            {
                misc[2] = flagsPrimary[selectedRow][selectedColumn];
                misc[3] = flagsSecondary[selectedRow][selectedColumn];
            }

            store.setRecord(1, misc, 0, misc.length);
            store.closeRecordStore();
            store = null;
        }
        catch(RecordStoreException rs) {}
        finally
        {
            if(store != null)
            try
            {
                store.closeRecordStore();
                store = null;
            }
            catch(Exception ex) {}
        }
    }

    // Gets rid of any foods that have been edited and reloads the defaults.
    // If any errors occur, false will be returned (with the
    // getTitle() and getMessage() functions returning the error's
    // title and the full message, respectively).
    public final boolean eraseFoods()
    {
        boolean worked = true;
        // Foods is opened only if it is listed, so having no stored edits is not an error and
        // worked stays true.
        String[] list = RecordStore.listRecordStores();
        if(list != null)
        {
            for(int i = 0;i < list.length;i++)
            {
                if(list[i].equals("Foods"))
                {
                    try
                    {
                        store = RecordStore.openRecordStore("Foods", false);
                        // Every record is deleted before the store itself. recordCount drops to 0
                        // only if all of that succeeded.
                        RecordEnumeration re = store.enumerateRecords(null, null, false);
                        while(re.hasNextElement())
                        {
                            store.deleteRecord(re.nextRecordId());
                        }
                        store.closeRecordStore();
                        store = null;
                        RecordStore.deleteRecordStore("Foods");
                        recordCount = 0;
                    }
                    catch(RecordStoreNotFoundException ex)
                    {
                        statusTitle = "Storage error";
                        statusMessage = "Error finding stored food data to erase. " +
                                            "(debug = " + ex.getMessage() + ")";
                        worked = false;
                    }
                    catch(RecordStoreException ex)
                    {
                        statusTitle = "Storage error";
                        statusMessage = "Error occured while trying to erase foods. " +
                                            "(debug = " + ex.getMessage() + ")";
                        worked = false;
                    }
                    finally
                    {
                        if(store != null)
                        try
                        {
                            store.closeRecordStore();
                            store = null;
                        }
                        catch(Exception ex) {}
                    }
                    // Stops at the first matching name, since record store names are unique within
                    // a MIDlet suite.
                    break;
                }
            }
        }

        // The defaults are rebuilt on a separate thread whether or not the erase worked.
        // initialize only calls initData, so nothing is read back from Foods. This method returns
        // before that thread finishes, so the caller may still see the old arrays for a while.
        Thread t = new Thread()
        {
            private final FoodDatabase owner = FoodDatabase.this;
            public final void run()
            {
                FoodDatabase.initialize(owner);
            }
        };
        t.start();
        return worked;
    }

    /**
     * Builds the defaults: 10 categories of 20 foods each, with categories[i], foodNames[i] and
     * calories[i] all describing category i. Every array is replaced, so any edits loaded earlier
     * are dropped, and all edited, recordIds and flag entries start at false or zero.
     */
    private void initData()
    {
        enabled = new boolean[10];
        edited = new boolean[10][20];
        recordIds = new byte[10][20];
        flagsPrimary = new byte[10][20];
        flagsSecondary = new byte[10][20];
        // Only a hint to free the arrays replaced by an earlier call. The enabled array made above
        // is replaced just below.
        System.gc();
        enabled = new boolean[]{true, true, true, true, true, true, true, true, true, true};

        categories = new String[]{
            "Bevande",
            "Pane, Pizza & Salati",
            "Latticini",
            "Frutta",
            "Pasti",
            "Carne",
            "Pesce",
            "Dolci & Snack",
            "Verdure & Ortaggi",
            "Varie"
        };

        // Entry [r][e] must line up with calories[r][e]. The quoted two-digit number in each
        // comment is e.
        foodNames = new String[][]{
            {//"00" acqua 250 ml
             "Acqua 250ml",
             //"01" aranciata 100 ml
             "Aranciata 100ml",
             //"02" birra comune 250 ml
             "Birra 250ml",
             //"03" birra leggera 250 ml
             "Birra leggera 250ml",
             //"04" cacao, bevanda al latte 200 ml
             "Cacao, bevanda al latte 200ml",
             //"05" caffe espresso, 25 ml
             "Caffe espresso 25ml",
             //"06" cola 250 ml
             "Cola 250ml",
             //"07" cola dietetica 250 ml
             "Cola Diet 250ml",
             //"08" grappa 25 ml
             "Grappa 25ml",
             //"09" limonata 200 ml
             "Limonata 200ml",
             //"10" marsala 50 ml
             "Marsala 50ml",
             //"11" spumante dolce 50 ml
             "Spumante 50ml",
             //"12" succo di arancia concentrato 150 ml
             "Succo di Arancia 150ml",
             //"13" succo di frutta con zucchero 150 ml
             "Succo di Frutta 150ml",
             //"14" te 200 ml
             "Te 200ml",
             //"15" vermouth dolce 100 ml
             "Vermouth Dolce 100ml",
             //"16" whisky 25 ml
             "Whiskey 25ml",
             //"17" vino bianco 200 ml
             "Vino bianco 200ml",
             //"18" vino rosso 200 ml
             "Vino rosso 200ml",
             //"19" vodka 25 ml
             "Vodka 25ml"},


            {//"00" crackers al formaggio
             "Crackers al Formaggio 20g",
             //"01" crackers alla soia 20 g
             "Crachers alla Soia 20g",
             //"02" crackers salati 20 g
             "Crackers Salati 20g",
             //"03" fette biscottate 20 g
             "Fette Biscottate 20g",
             //"04" fette biscottate integrali 20 g
             "Fette Biscottate Integrali 20g",
             //"05" grissini 20 g
             "Grissini 20g",
             //"06" pane 50 g
             "Pane 50g",
             //"07" pane azzimo 50 g
             "Pane azzimo 50g",
             //"08" pane di segale 50 g
             "Pane di segale 50g",
             //"09" pane integrale 50 g
             "Pane Integrale 50g",
             //"10" panino al latte 50 g
             "Panino al Latte 50g",
             //"11" panino all'olio 50 g
             "Panino all'olio 50g",
             //"12" panino formato rosetta 50 g
             "Panino formato Rosetta 50g",
             //"13" patatine fritte in busta 30 g
             "Patatine Fritte in Busta 30g",
             //"14" pizza con formaggi (margherita) 140 g
             "Pizza ai Formaggi 140g",
             //"15" pizza ai peperoni 140 g
             "Pizza ai Peperoni 140g",
             //"16" pizza bianca 140 g
             "Pizza Bianca 140g",
             //"17" pizza con solo pomodoro 140 g
             "Pizza con Pomodoro 140g",
             //"18" pizza margherita 140 g
             "Pizza Margherita 140g",
             //"19" popcorn 30 g
             "Popcorn 30g"},


            {//"00" emmenthal 50 g
             "Emmenthal 50g",
             //"01" fontina 50 g
             "Fontina 50g",
             //"02" gorgonzola 50 g
             "Gorgonzola 50g",
             //"03" grana (parmigiano) 50 g
             "Grana 50g",
             //"04" latte di capra 125 ml
             "Latte di Capra 125g",
             //"05" latte in polvere intero 30 g
             "Latte in Polv. Intero 30g",
             //"06" latte in polvere parz. scremato 30 g
             "Latte in Polv. Parz Scr. 30g",
             //"07" latte intero 125 ml
             "Latte Intero 125g",
             //"08" latte parzialmente scremato 125 ml
             "Latte Parz. Scremato 125g",
             //"09" mascarpone 50 g
             "Mascarpone 50g",
             //"10" mozzarella di bufala 100 g
             "Mozzarella di Bufala 100g",
             //"11" mozzarella di vacca 100 g
             "Mozzarella di Vacca 100g",
             //"12" panna, crema di latte 70 g
             "Panna o Crema di Latte 70g",
             //"13" parmigiano 50 g
             "Parmigiano 50g",
             //"14" pecorino 50 g
             "Pecorino 50g",
             //"15" provolone 50 g
             "Provolone 50g",
             //"16" ricotta di pecora 100 g
             "Ricotta di Pecora 100g",
             //"17" stracchino 50 g
             "Stracchino 50g",
             //"18" yogurt caprino 125 g
             "Yogurt Caprino 125g",
             //"19" yogurt intero 125 g
             "Yogurt Intero 125g"},


            {//"00" albicocca 40 g
             "Albicocca 40g",
             //"01" ananas 50 g
             "Ananas 50g",
             //"02" arancia 120 g
             "Arancia 120g",
             //"03" banana 80 g
             "Banana 80g",
             //"04" ciliege 50 g
             "Ciliege 50g",
             //"05" cocomero 150 g
             "Cocomero 150g",
             //"06" fichi 40 g
             "Fichi 40g",
             //"07" fragole 50 g
             "Fragole 50g",
             //"08" kiwi 60 g
             "Kiwi 60g",
             //"09" limone 20 g
             "Limone 20g",
             //"10" mandarini 60 g
             "Mandarini 60g",
             //"11" mela 100 g
             "Mela 100g",
             //"12" melone d'estate 150 g
             "Melone d'Estate 150g",
             //"13" olive neri 30 g
             "Olive Nere 30g",
             //"14" olive verdi 30 g
             "Olive Verdi 30g",
             //"15" pesca 70 g
             "Pesca 70g",
             //"16" pera 70 g
             "Pera 70g",
             //"17" prugna 30 g
             "Prugna 30g",
             //"18" pompelmo 250 g
             "Pompelmo 250g",
             //"19" uva 50 g
             "Uva 50g"},


            {//"00" ceci bolliti 100 g
             "Ceci Bolliti 100g",
             //"01" cheeseburger 132 g
             "Cheeseburger 132g",
             //"02" fagioli bolliti 100 g
             "Fagioli Bolliti 100g",
             //"03" lasagna 80 g
             "Lasagna 80g",
             //"04" minestrone liofilizzato 80 g
             "Minestrone Liofilizzato 80g",
             //"05" omelette 110 g
             "Omelette 110g",
             //"06" pasta alla bolognese 100 g
             "Pasta alla Bolognese 100g",
             //"07" pasta alla calabrese 100 g
             "Pasta alla Calabrese 100g",
             //"08" pasta alla carbonara 100 g
             "Pasta alla Carbonara 100g",
             //"09" pasta alla matriciana 100 g
             "Pasta alla Matriciana 100g",
             //"10" pasta all'uovo cotta 100 g
             "Pasta all'Uovo Cotta 100g",
             //"11" pasta col pesto 100 g
             "Pasta col Pesto 100g",
             //"12" pasta pomodoro (basilico e origano) 100 g
             "Pasta Pom. Bas. e Orig. 100g",
             //"13" pasta primavera 100 g
             "Pasta Primavera 100g",
             //"14" spaghetti alla napoletana 100 g
             "Spaghetti alla Napoletana 100g",
             //"15" patate arrosto 200 g
             "Patate Arrosto 200g",
             //"16" patate bollite 200 g
             "Patate Bollite 200g",
             //"17" patatine fritte 80 g
             "Patate Fritte 80g",
             //"18" tortellini freschi 100 g
             "Tortellini Freschi 100g",
             //"19" uovo sodo (medio) 60 g
             "Uovo Sodo 60g"},


            {//"00" anatra arrosto 70 g
             "Anatra Arrosto 70g",
             //"01" arrosto di agnello 70 g
             "Arrosto di Agnello 70g",
             //"02" bresaola 50 g
             "Bresaola 50g",
             //"03" coniglio cotto 70 g
             "Coniglio cotto 70g",
             //"04" cotechino bollito 70 g
             "Cotechino Bollito 70g",
             //"05" faraona, petto 70 g
             "Faraona, petto 70g",
             //"06" filetto di vitello 70 g
             "Filetto di Vitello 70g",
             //"07" hamburger 111 g
             "Hamburger 111g",
             //"08" mortadella 50 g
             "Mortadella 50g",
             //"09" pancetta tesa 50 g
             "Pancetta Tesa 50g",
             //"10" pollo arrosto 70 g
             "Pollo Arrosto 70g",
             //"11" prosciutto cotto 50 g
             "Prosciutto Cotto 50g",
             //"12" prosciutto crudo disossato 50 g
             "Prosciutto Crudo Disossato 50g",
             //"13" salame ungherese 50 g
             "Salame Ungherese 50g",
             //"14" salsiccia di suino cotta 50 g
             "Salsiccia Suino Cotta 50g",
             //"15" salsiccia di suino cruda 50 g
             "Salsiccia Suino Cruda 50g",
             //"16" speck 50 g
             "Speck 50g",
             //"17" tacchino arrosto 70 g
             "Tacchino Arrosto 70g",
             //"18" wrustel cotto 70 g
             "Wrustel Cotto 70g",
             //"19" zampone bollito 70 g
             "Zampone bollito 70g"},


            {//"00" alice sott'olio 30 g
             "Alice sott'Olio 30g",
             //"01" anguilla d'allevamento 100 g
             "Anguilla d'Allevamento 100g",
             //"02" aragosta bollita 100 g
             "Aragosta Bollita 100g",
             //"03" calamaro fresco 100 g
             "Calamaro fresco 100g",
             //"04" carpa 100 g
             "Carpa 100g",
             //"05" cozza 100 g
             "Cozza 100g",
             //"06" gamberi freschi 100 g
             "Gamberi Freschi 100g",
             //"07" merluzzo cotto al forno 100 g
             "Merluzzo Cotto in Forno 100g",
             //"08" orata fresca 100 g
             "Orata Fresca 100g",
             //"09" ostrica 100 g
             "Ostrica 100g",
             //"10" palombo 100 g
             "Palombo 100g",
             //"11" rombo 100 g
             "Rombo 100g",
             //"12" salmone fresco 100 g
             "Salmone Fresco 100g",
             //"13" seppia 100 g
             "Seppia 100g",
             //"14" sgombro fresco 100 g
             "Sgombro Fresco 100g",
             //"15" sogliola fresca 100 g
             "Sogliola Fresca 100g",
             //"16" spigola 100 g
             "Spigola 100g",
             //"17" tonno sott'olio 100 g
             "Tonno sott'Olio 100g",
             //"18" trota 100 g
             "Trota 100g",
             //"19" vongola 100 g
             "Vongola 100g"},


            {//"00" biscotti integrali 20 g
             "Biscotti Integrali 20g",
             //"01" biscotti frollini 20 g
             "Biscotti Frollini 20g",
             //"02" cannoli alla crema 55 g
             "Cannoli alla Crema 55g",
             //"03" caramelle dure 5 g
             "Caramelle Dure 5g",
             //"04" caramelle mou 5 g
             "Caramelle Mou 5g",
             //"05" cioccolato al latte 100 g
             "Cioccolato al Latte 100g",
             //"06" cioccolato fondente 100 g
             "Cioccolato Fondente 100g",
             //"07" cornetti 55 g
             "Cornetti 55g",
             //"08" croissant 55 g
             "Croissant 55g",
             //"09" crostata con marmellata 50 g
             "Crostata con Marmellata 50g",
             //"10" crostata con crema di cacao 50 g
             "Crostata con Crema di Cacao 50g",
             //"11" gelato alla fiordilatte 100 g
             "Gelato alla Fiordilatte 100g",
             //"12" ghiacciolo all'arancio 100 g
             "Ghiacciolo all'Arancio 100g",
             //"13" merendine con marmellata 40 g
             "Merendine con Marmellata 40g",
             //"14" merendine farc. al latte (bignè) 40 g
             "Merendine farc. al Latte 40g",
             //"15" panettone 50 g
             "Panettone 50g",
             //"16" torrone alla mandorla o nocciola 30 g
             "Torrone alla Mandorla 30g",
             //"17" torta margherita 40 g
             "Torta Margherita 40g",
             //"18" wafer ricop. cioccolato 20 g
             "Wafer ricop. Cioccolato 20g",
             //"19" riso soffiato 50 g
             "Riso Soffiato 50g"},


            {//"00" aglio 4 g
             "Aglio 4g",
             //"01" asparagi bolliti 50 g
             "Asparagi Bolliti 50g",
             //"02" bieta bollita 50 g
             "Bieta Bollita 50g",
             //"03" broccolo bollito 50 g
             "Broccolo Bollito 50g",
             //"04" carciofi bolliti 200 g
             "Carciofi Bolliti 200g",
             //"05" carote 100 g
             "Carote 100g",
             //"06" cavolfiore bollito 50 g
             "Cavolfiore Bollito 50g",
             //"07" cetrioli 100 g
             "Cetrioli 100g",
             //"08" cipolle 30 g
             "Cipolle 30g",
             //"09" finocchio 200 g
             "Finocchio 200g",
             //"10" funghi prataioli cotti 80 g
             "Funghi Prataioli Cotti 80g",
             //"11" funghi porcini 80 g
             "Funchi Porcini 80g",
             //"12" lattuga 50 g
             "Lattuga 50g",
             //"13" melanzane cotte 50 g
             "Melanzane Cotte 50g",
             //"14" peperoni cotti 30 g
             "Peperoni cotti 30g",
             //"15" pomodoro maturo 80 g
             "Pomodoro maturo 80g",
             //"16" rape bollite 50 g
             "Rape Bollite 50g",
             //"17" spinaci bolliti 50 g
             "Spinaci Bolliti 50g",
             //"18" patate 80 g
             "Patate 80g",
             //"19" zucchine bollite 50 g
             "Zucchine Bollite 50g"},


            {//"00" anacardi 25 g
             "Anacardi 25g",
             //"01" arachidi tostate 25 g
             "Arachidi Tostate 25g",
             //"02" burro 10 g
             "Burro 10g",
             //"03" burro di arachide 10 g
             "Burro di Arachide 10g",
             //"04" cornflakes 30 g
             "Cornflakes 30g",
             //"05" crema di nocciola e cacao 20 g
             "Crema di Nocciola e Cacao 20g",
             //"06" datteri secchi 25 g
             "Datteri Secchi 25g",
             //"07" fiocchi di avena 30 g
             "Fiocchi di Avena 30g",
             //"08" fiocchi di frumento 30 g
             "Fiocchi di Frumento 30g",
             //"09" maionese 12 g
             "Maionese 12g",
             //"10" mais 80 g
             "Mais 80g",
             //"11" mandorle dolci secche 25 g
             "Mandorle Dolci Secche 25g",
             //"12" margarina vegetale 10 g
             "Margarina Vegetale 10g",
             //"13" miele 20 g
             "Miele 20g",
             //"14" muesli 25 g
             "Muesli 25g",
             //"15" nocciole secche 25 g
             "Nocciole Secche 25g",
             //"16" noci secche 25 g
             "Noci Secche 25g",
             //"17" olio di oliva 10 g
             "Olio di Oliva 10g",
             //"18" pinoli 25 g
             "Pinoli 25g",
             //"19" pistacchi 25 g
             "Pistacchi 25g"}
        };

        // Values are in thousandths of a calorie: 107800 is 107.8 calories. 0 means a real zero
        // count, unlike -1, which editFood uses for no count.
        calories = new int[][]{
            {//"00" acqua 250 ml
             0,
             //"01" aranciata 100 ml
             56640,
             //"02" birra comune 250 ml
             107800,
             //"03" birra leggera 250 ml
             72500,
             //"04" cacao, bevanda al latte 200 ml
             94680,
             //"05" caffe espresso, 25 ml
             1250,
             //"06" cola 250 ml
             95825,
             //"07" cola dietetica 250 ml
             0,
             //"08" grappa 25 ml
             60500,
             //"09" limonata 200 ml
             110000,
             //"10" marsala 50 ml
             101500,
             //"11" spumante dolce 50 ml
             43500,
             //"12" succo di arancia concentrato 150 ml
             49500,
             //"13" succo di frutta con zucchero 150 ml
             84000,
             //"14" te 200 ml
             216000,
             //"15" vermouth dolce 100 ml
             139000,
             //"16" whisky 25 ml
             55000,
             //"17" vino bianco 200 ml
             140000,
             //"18" vino rosso 200 ml
             150000,
             //"19" vodka 25 ml
             55000},

            {//"00" crackers al formaggio 20 g
             100400,
             //"01" crackers alla soia 20 g
             82400,
             //"02" crackers salati 20 g
             85600,
             //"03" fette biscottate 20 g
             81600,
             //"04" fette biscottate integrali 20 g
             75800,
             //"05" grissini 20 g
             86200,
             //"06" pane 50 g
             144500,
             //"07" pane azzimo 50 g
             188500,
             //"08" pane di segale 50 g
             109500,
             //"09" pane integrale 50 g
             112000,
             //"10" panino al latte 50 g
             147500,
             //"11" panino all'olio 50 g
             149500,
             //"12" panino formato rosetta 50 g
             134500,
             //"13" patatine fritte in busta 30 g
             152100,
             //"14" pizza con formaggi (margherita) 140 g
             378000,
             //"15" pizza ai peperoni 140 g
             413000,
             //"16" pizza bianca 140 g
             422800,
             //"17" pizza con solo pomodoro 140 g
             340200,
             //"18" pizza margherita 140 g
             379400,
             //"19" popcorn 30 g
             113400},


            {//"00" emmenthal 50 g
             201500,
             //"01" fontina 50 g
             171500,
             //"02" gorgonzola 50 g
             162000,
             //"03" grana (parmigiano) 50 g
             203000,
             //"04" latte di capra 125 ml
             95000,
             //"05" latte in polvere intero 30 g
             145200,
             //"06" latte in polvere parz. scremato 30 g
             125400,
             //"07" latte intero 125 ml
             80000,
             //"08" latte parzialmente scremato 125 ml
             57500,
             //"09" mascarpone 50 g
             227500,
             //"10" mozzarella di bufala 100 g
             288000,
             //"11" mozzarella di vacca 100 g
             253000,
             //"12" panna, crema di latte 70 g
             235900,
             //"13" parmigiano 50 g
             193500,
             //"14" pecorino 50 g
             196000,
             //"15" provolone 50 g
             187000,
             //"16" ricotta di pecora 100 g
             157000,
             //"17" stracchino 50 g
             150000,
             //"18" yogurt caprino 125 g
             75000,
             //"19" yogurt intero 125 g
             82500},


            {//"00" albicocca 40 g
             11200,
             //"01" ananas 50 g
             20000,
             //"02" arancia 120 g
             40800,
             //"03" banana 80 g
             52000,
             //"04" ciliege 50 g
             19000,
             //"05" cocomero 150 g
             24000,
             //"06" fichi 40 g
             18800,
             //"07" fragole 50 g
             13500,
             //"08" kiwi 60 g
             26400,
             //"09" limone 20 g
             2200,
             //"10" mandarini 60 g
             43200,
             //"11" mela 100 g
             38000,
             //"12" melone d'estate 150 g
             49500,
             //"13" olive neri 30 g
             70500,
             //"14" olive verdi 30 g
             42600,
             //"15" pesca 70 g
             17500,
             //"16" pera 70 g
             24500,
             //"17" prugna 30 g
             12600,
             //"18" pompelmo 250 g
             65000,
             //"19" uva 50 g
             30500},


            {//"00" ceci bolliti 100 g
             120000,
             //"01" cheeseburger 132 g
             336600,
             //"02" fagioli bolliti 100 g
             102000,
             //"03" lasagna 80 g
             240000,
             //"04" minestrone liofilizzato 80 g
             238400,
             //"05" omelette 110 g
             183700,
             //"06" pasta alla bolognese 100 g
             296000,
             //"07" pasta alla calabrese 100 g
             294000,
             //"08" pasta alla carbonara 100 g
             330000,
             //"09" pasta alla matriciana 100 g
             293000,
             //"10" pasta all'uovo cotta 100 g
             144000,
             //"11" pasta col pesto 100 g
             272000,
             //"12" pasta pomodoro (basilico e origano) 100 g
             231000,
             //"13" pasta primavera 100 g
             283000,
             //"14" spaghetti alla napoletana 100 g
             295000,
             //"15" patate arrosto 200 g
             296000,
             //"16" patate bollite 200 g
             170000,
             //"17" patatine fritte 80 g
             150400,
             //"18" tortellini freschi 100 g
             300000,
             //"19" uovo sodo (medio) 60 g
             76800},


            {//"00" anatra arrosto 70 g
             111300,
             //"01" arrosto di agnello 70 g
             115500,
             //"02" bresaola 50 g
             75500,
             //"03" coniglio cotto 70 g
             116200,
             //"04" cotechino bollito 70 g
             214900,
             //"05" faraona, petto 70 g
             102200,
             //"06" filetto di vitello 70 g
             180600,
             //"07" hamburger 111 g
             268620,
             //"08" mortadella 50 g
             158500,
             //"09" pancetta tesa 50 g
             168500,
             //"10" pollo arrosto 70 g
             144200,
             //"11" prosciutto cotto 50 g
             107500,
             //"12" prosciutto crudo disossato 50 g
             112000,
             //"13" salame ungherese 50 g
             202500,
             //"14" salsiccia di suino cotta 50 g
             162000,
             //"15" salsiccia di suino cruda 50 g
             152000,
             //"16" speck 50 g
             151500,
             //"17" tacchino arrosto 70 g
             133000,
             //"18" wrustel cotto 70 g
             219100,
             //"19" zampone bollito 70 g
             223300},


            {//"00" alice sott'olio 30 g
             61800,
             //"01" anguilla d'allevamento 100 g
             319000,
             //"02" aragosta bollita 100 g
             107000,
             //"03" calamaro fresco 100 g
             68000,
             //"04" carpa 100 g
             140000,
             //"05" cozza 100 g
             84000,
             //"06" gamberi freschi 100 g
             71000,
             //"07" merluzzo cotto al forno 100 g
             92000,
             //"08" orata fresca 100 g
             159000,
             //"09" ostrica 100 g
             69000,
             //"10" palombo 100 g
             80000,
             //"11" rombo 100 g
             81000,
             //"12" salmone fresco 100 g
             185000,
             //"13" seppia 100 g
             72000,
             //"14" sgombro fresco 100 g
             170000,
             //"15" sogliola fresca 100 g
             83000,
             //"16" spigola 100 g
             82000,
             //"17" tonno sott'olio 100 g
             192000,
             //"18" trota 100 g
             86000,
             //"19" vongola 100 g
             72000},


            {//"00" biscotti integrali 20 g
             85000,
             //"01" biscotti frollini 20 g
             85800,
             //"02" cannoli alla crema 55 g
             202400,
             //"03" caramelle dure 5 g
             17200,
             //"04" caramelle mou 5 g
             21500,
             //"05" cioccolato al latte 100 g
             545000,
             //"06" cioccolato fondente 100 g
             515000,
             //"07" cornetti 55 g
             226050,
             //"08" croissant 55 g
             196900,
             //"09" crostata con marmellata 50 g
             169500,
             //"10" crostata con crema di cacao 50 g
             246000,
             //"11" gelato alla fiordilatte 100 g
             218000,
             //"12" ghiacciolo all'arancio 100 g
             137000,
             //"13" merendine con marmellata 40 g
             143200,
             //"14" merendine farc. al latte (bignè) 40 g
             165200,
             //"15" panettone 50 g
             166500,
             //"16" torrone alla mandorla o nocciola 30 g
             143700,
             //"17" torta margherita 40 g
             146800,
             //"18" wafer ricop. cioccolato 20 g
             99600,
             //"19" riso soffiato 50 g
             176000},


            {//"00" aglio 4 g
             1640,
             //"01" asparagi bolliti 50 g
             20500,
             //"02" bieta bollita 50 g
             18000,
             //"03" broccolo bollito 50 g
             19500,
             //"04" carciofi bolliti 200 g
             164000,
             //"05" carote 100 g
             35000,
             //"06" cavolfiore bollito 50 g
             20000,
             //"07" cetrioli 100 g
             14000,
             //"08" cipolle 30 g
             7800,
             //"09" finocchio 200 g
             18000,
             //"10" funghi prataioli cotti 80 g
             19200,
             //"11" funghi porcini 80 g
             20800,
             //"12" lattuga 50 g
             9500,
             //"13" melanzane cotte 50 g
             16500,
             //"14" peperoni cotti 30 g
             37500,
             //"15" pomodoro maturo 80 g
             15200,
             //"16" rape bollite 50 g
             18000,
             //"17" spinaci bolliti 50 g
             31500,
             //"18" patate 80 g
             51200,
             //"19" zucchine bollite 50 g
             13500},


            {//"00" anacardi 25 g
             149500,
             //"01" arachidi tostate 25 g
             149500,
             //"02" burro 10 g
             75800,
             //"03" burro di arachide 10 g
             58500,
             //"04" cornflakes 30 g
             108300,
             //"05" crema di nocciola e cacao 20 g
             107400,
             //"06" datteri secchi 25 g
             63250,
             //"07" fiocchi di avena 30 g
             111900,
             //"08" fiocchi di frumento 30 g
             96000,
             //"09" maionese 12 g
             78600,
             //"10" mais 80 g
             282400,
             //"11" mandorle dolci secche 25 g
             150750,
             //"12" margarina vegetale 10 g
             76000,
             //"13" miele 20 g
             60800,
             //"14" muesli 25 g
             91000,
             //"15" nocciole secche 25 g
             163750,
             //"16" noci secche 25 g
             172250,
             //"17" olio di oliva 10 g
             89900,
             //"18" pinoli 25 g
             148750,
             //"19" pistacchi 25 g
             152000}
        };
    }

    // Disables the category specified by the int mode and enables all
    // the others.
    public final void enableOnly(int mode)
    {
        // A mode outside 0-9 matches no category, so every category ends up enabled.
        for(int i = 0;i < enabled.length;i++)
        {
            enabled[i] = (i != mode);
        }
    }

    // Returns the status of a category.
    public final boolean isEnabled(int num)
    {
        // num must be 0-9, or ArrayIndexOutOfBoundsException is thrown.
        return enabled[num];
    }

	// Sets a food to the specified calorie value.  Calorie values are
	// expected to be in the thousanths place (ex: 50 * 1000).  A value
	// of -1 means that there is no count for the specified food item.
    // This method will return true if the edit was successful, or
    // false if it failed (see the getTitle(), and
    // getMessage() methods for more information).  If this is a
    // first-time edit of this food and 20 foods have already been
    // edited, the edit is refused.
	public final boolean editFood(int row, int element, String name, int count)
    {
        // Nothing to do if the food is unchanged
        boolean create = false;
        // Storage is skipped only when both the name and the count match exactly. A change to
        // either one rewrites the whole record.
        if(foodNames[row][element].equals(name))
        {
            if(calories[row][element] == count)
                return true;
        }

        {
            String[] list = RecordStore.listRecordStores();
            // create ends up true only when no store named "Foods" is listed. It is passed as the
            // create flag below, so the store is created on the first edit and reopened as it is
            // afterwards.
            create = true;
            if(list != null)
            {
                for(int i = 0;i < list.length;i++)
                {
                    if(list[i].equals("Foods"))
                    {
                        create = false;
                        break;
                    }
                }
            }
        }

        try
        {
            store = RecordStore.openRecordStore("Foods", create);
            // A food that was already edited can always be rewritten in its own record. A new food
            // gets a record only while the store holds fewer than 20. The limit counts the records
            // in the store, not recordCount.
            if(edited[row][element] || (store.getNumRecords() < 20))
            {
                // Add food to persistant storage
                // Format of each record = {0, food category}
                //                         {1, food index in the category}
                //                         {2-27, name of food edit}
                //                         {28, primary flags} 
                //                         {29, secondary flags}
                //                         {30-33, caloric value}
                byte[] save = new byte[42];
                save[0] = (byte)row;
                save[1] = (byte)element;
                int len;
                // getBytes uses the platform default encoding, as does new String in run, so names
                // read back as written. The 26 limit counts bytes, not characters.
                byte[] dat = name.getBytes();
                if(dat.length > 26)
                    len = 26;
                else
                    len = dat.length;
                System.arraycopy(dat, 0, save, 2, len);
                // Example: "Pane 50g" fills bytes 2-9 and the zero goes in byte 10. A 26-byte name
                // puts the zero at byte 28, which the primary flag overwrites next. So full-length
                // names are stored without a terminator, and run then reads all 26 bytes.
                save[len + 2] = 0;
                save[28] = flagsPrimary[row][element];
                save[29] = flagsSecondary[row][element];
                // The count is stored high byte first: 56640 becomes 00 00 DD 40 and -1 becomes FF
                // FF FF FF. Bytes 34-41 are never written and stay zero.
                save[30] = (byte)((count >> 24) & 0xFF);
                save[31] = (byte)((count >> 16) & 0xFF);
                save[32] = (byte)((count >> 8) & 0xFF);
                save[33] = (byte)(count & 0xFF);
                // Note that we say it's edited so we know to update the record, and that this changes
                // the category to enabled so that the user can view it.
                if(edited[row][element])
                    store.setRecord(recordIds[row][element], save, 0, save.length);
                else
                {
                    edited[row][element] = true;
                    // The id is read before addRecord, which assigns it, so that later edits of
                    // this food can find the record with setRecord.
                    recordIds[row][element] = (byte)store.getNextRecordID();
                    store.addRecord(save, 0, save.length);
                    ++recordCount;
                }
                store.closeRecordStore();
                store = null;
                // The in-memory name and count change only after the record is written and the
                // store closed. A storage failure leaves the shown values as they were.
                foodNames[row][element] = name;
                calories[row][element] = count;
                enabled[row] = true;

                return true;
            }
            else
            {
                statusTitle = "Edit Limit";
                statusMessage = "Sorry, but you cannot edit any more foods " +
                                "- you have reached the limit.  You may " +
                                "re-edit a food item that you have already edited, " +
                                "or reset all items";

                return false;
            }
        }
        catch(RecordStoreNotFoundException ex)
        {
            statusTitle = "Storage error";
            statusMessage = "Cannot find the persistant storage for " +
                            "the foods. (debug = " + ex.getMessage() + ")";
            return false;
        }
        catch(RecordStoreFullException ex)
        {
            // This handler and the next three fall through to the return false at the end, after
            // the finally block runs. The subclasses must stay ahead of RecordStoreException or
            // the catches will not compile.
            statusTitle = "Storage error";
            statusMessage = "No more space left to store foods on your phone. " +
                            "(debug = " + ex.getMessage() + ")";
        }
        catch(RecordStoreNotOpenException ex)
        {
            statusTitle = "Storage error";
            statusMessage = "Cannot access persistant storage - failed to open. " +
                            "(debug = " + ex.getMessage() + ")";
        }
        catch(InvalidRecordIDException ex)
        {
            statusTitle = "Storage error";
            statusMessage = "Food storage failed. " +
                            "(debug = " + ex.getMessage() + ")";
        }
        catch(RecordStoreException ex)
        {
            statusTitle = "Storage error";
            statusMessage = "Food storage failed. " +
                            "(debug = " + ex.getMessage() + ")";
        }
        finally
        {
            // Every path that succeeds nulls store after closing it, so this only closes a store
            // left open by an exception. Errors from that close are ignored.
            if(store != null)
            try
            {
                store.closeRecordStore();
                store = null;
            }
            catch(Exception ex) {}
        }

        return false;
    }

    /**
     * Thread body: rebuilds the defaults, then lays each stored edit over them, using the row and
     * element in bytes 0 and 1. recordCount grows by one per record read, starting from whatever
     * value it already held.
     */
    public final void run()
    {
        initData();

        {
            String[] list = RecordStore.listRecordStores();
            if(list != null)
            {
                for(int i = 0;i < list.length;i++)
                {
                    if(list[i].equals("Foods"))
                    {
                        try
                        {
                            // Opened without create, because the listing has just shown that the
                            // store exists.
                            store = RecordStore.openRecordStore("Foods", false);
                            RecordEnumeration re = store.enumerateRecords(null, null, false);
                            while(re.hasNextElement())
                            {
                                ++recordCount;
                                int recordId = re.nextRecordId();
                                byte[] dat = store.getRecord(recordId);
                                // r and c index the 10 x 20 arrays directly.
                                int r = dat[0],
                                    c = dat[1];
                                String s = null;
                                // The name occupies bytes 2-27 and is zero terminated
                                // unless it fills all 26 bytes.
                                for(int k = 2;k < 28;k++)
                                {
                                    if(dat[k] == 0)
                                    {
                                        s = new String(dat, 2, k - 2);
                                        break;
                                    }
                                }
                                if(s == null)
                                    s = new String(dat, 2, 26);
                                // Bytes 30-33 hold the count high byte first, as editFood writes
                                // them. A count of -1 is stored as FF FF FF FF and comes out of
                                // this expression as 0xFFFFFF, which the check below turns back
                                // into -1. A default such as 56640 (00 00 DD 40) comes back
                                // unchanged.
                                int calorie = ((dat[30] << 24) & 0xFF) + ((dat[31] & 0xFF) << 16) + ((dat[32] & 0xFF) << 8) + (dat[33] & 0xFF);
                                // Check if we have the default count value (-1).
                                if(calorie == 0xFFFFFF)
                                    calorie = -1;

                                // Keeping the id lets a later editFood rewrite this record instead
                                // of adding a new one.
                                edited[r][c] = true;
                                foodNames[r][c] = s;
                                calories[r][c] = calorie;
                                recordIds[r][c] = (byte)recordId;
                            }
                            store.closeRecordStore();
                            store = null;
                        }
                        catch(RecordStoreNotFoundException ex)
                        {
                            statusTitle = "Storage error";
                            statusMessage = "Cannot find the persistant storage for " +
                                            "the foods. (debug = " + ex.getMessage() + ")";
                            // Each failure sets statusTitle and statusMessage before handing this
                            // object to listener.showNotice. Edits read before the failure stay
                            // applied, and the remaining records are skipped.
                            listener.showNotice(this);
                        }
                        catch(RecordStoreFullException ex)
                        {
                            statusTitle = "Storage error";
                            statusMessage = "No more space left to store foods on your phone. " +
                                            "(debug = " + ex.getMessage() + ")";
                            listener.showNotice(this);
                        }
                        catch(RecordStoreNotOpenException ex)
                        {
                            statusTitle = "Storage error";
                            statusMessage = "Cannot access persistant storage - failed to open. " +
                                            "(debug = " + ex.getMessage() + ")";
                            listener.showNotice(this);
                        }
                        catch(InvalidRecordIDException ex)
                        {
                            statusTitle = "Storage error";
                            statusMessage = "Reading foods from storage failed. " +
                                            "(debug = " + ex.getMessage() + ")";
                            listener.showNotice(this);
                        }
                        catch(RecordStoreException ex)
                        {
                            statusTitle = "Storage error";
                            statusMessage = "Reading foods from storage failed. " +
                                            "(debug = " + ex.getMessage() + ")";
                            listener.showNotice(this);
                        }
                        finally
                        {
                            if(store != null)
                            try
                            {
                                store.closeRecordStore();
                                store = null;
                            }
                            catch(Exception ex) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds only the defaults and does not read Foods. eraseFoods relies on this after deleting
     * that store.
     */
    public static void initialize(FoodDatabase fd)
    {
        fd.initData();
    }
}
