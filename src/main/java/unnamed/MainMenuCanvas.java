/*
 * Draws nine menu icons in a 3x3 grid that fills the canvas, and moves a red selection frame among
 * the cells with the direction game actions. Each key press updates selectedIndex, requests a
 * repaint and writes the label of the selected cell into the controller's statusText, which paint
 * draws in the top-left cell. The fire action calls the controller's handleMainMenu before the
 * label is updated. The frame is drawn only while the controller's showSelection flag is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuCanvas extends Canvas {

    private DietController app = null;

    /**
     * Red is used for every selection frame; the field is static, so all instances share it.
     */
    private static int selectionColor = 0xff0000;
    private int backgroundColor = 0;
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private int cellWidth = 0;
    private int cellHeight = 0;

    /**
     * Cells are numbered 1..9 row by row, so starting at 5 puts the cursor in the centre cell.
     */
    public int selectedIndex = 5;

    public Image watchlistIcon;
    public Image analysisIcon;
    public Image informationIcon;
    public Image consumeIcon;
    public Image personalFileIcon;
    public Image disclaimerIcon;
    public Image workoutIcon;
    public Image settingsIcon;
    public Image exitIcon;

    public MainMenuCanvas(DietController app) {
        this.app = app;
        // The size is read only once, so the layout does not follow later size changes.
        canvasWidth  = getWidth();
        canvasHeight = getHeight();
        // Three cells share what remains after 24 px of margins, which leaves a 6 px gap before
        // each cell; a width of 240 gives (240 - 24) / 3 = 72, so the columns start at x = 6, 84
        // and 162.
        cellWidth  = (canvasWidth  - (8 * 3)) / 3;
        cellHeight = (canvasHeight - (8 * 3)) / 3;

        // Loading stops at the first image that fails, which leaves that icon and every later one
        // null; the error is only printed.
        try {
            watchlistIcon= Image.createImage("/watchlist.png");
            analysisIcon= Image.createImage("/analysis.png");
            informationIcon= Image.createImage("/information.png");
            consumeIcon = Image.createImage("/consume.png");
            personalFileIcon = Image.createImage("/personalfile.png");
            disclaimerIcon = Image.createImage("/disclaimer.png");
            workoutIcon = Image.createImage("/workout.png");
            settingsIcon = Image.createImage("/settings.png");
            exitIcon= Image.createImage("/exit.png");
        } catch (Exception e) {
            System.out.println("Error when loading images");
        }
    }

    /**
     * A move that would leave the grid is ignored, so selectedIndex stays within 1..9; for
     * example, 5 with UP becomes 2, while 4 with LEFT stays 4.
     */
    public final void keyPressed(int keyCode) {

        // Cells are numbered 1..9 row by row in a 3x3 grid
        switch(getGameAction(keyCode)) {

            case Canvas.UP:
                if(selectedIndex != 1 && selectedIndex != 2 && selectedIndex != 3)
                    selectedIndex = selectedIndex - 3;

                break;

            case Canvas.LEFT:
                if(selectedIndex != 1 && selectedIndex != 4 && selectedIndex != 7)
                    selectedIndex = selectedIndex - 1;

                break;

            case Canvas.RIGHT:
                if(selectedIndex != 3 && selectedIndex != 6 && selectedIndex != 9)
                    selectedIndex = selectedIndex + 1;

                break;

            case Canvas.DOWN:
                if(selectedIndex != 7 && selectedIndex != 8 && selectedIndex != 9)
                    selectedIndex = selectedIndex + 3;

                break;

            // The controller acts on the current selectedIndex, and statusText is refreshed
            // afterwards.
            case Canvas.FIRE:
                app.handleMainMenu();
    			break;

            default: break;
        }

        repaint();

        // The label is set on every key press, including keys that are not handled, so after any
        // press statusText names the selected cell.
        switch(selectedIndex) {

            case 1:
            {
                app.statusText = "Dati Attuali";
                break;
            }
            case 2:
            {
                app.statusText = "Consumo";
                break;
            }
            case 3:
            {
                app.statusText = "Esercizio";
                break;
            }
            case 4:
            {
                app.statusText = "Analisi";
                break;
            }
            case 5:
            {
                app.statusText = "Archivio Personale";
                break;
            }
            case 6:
            {
                app.statusText = "Impostazioni";
                break;
            }
            case 7:
            {
                app.statusText = "Aiuto";
                break;
            }
            case 8:
            {
                app.statusText = "Avvisi";
                break;
            }
            case 9:
            {
                app.statusText = "Esci";
                break;
            }
        }
    }

    public final void refresh() {
        repaint();
    }

    public final void paint(Graphics graphics) {

        // Draw background
        graphics.setColor(backgroundColor);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);

        // Draw images
        int offsetX = (cellWidth  - 20) / 2;
        // The centring assumes 20 px icons; a cellWidth of 72 and a cellHeight of 98 give offsets
        // of 26 and 39.
        int offsetY = (cellHeight - 20) / 2;

        // The icons are drawn column by column. The x term (6, 12 + cellWidth or 18 + 2 *
        // cellWidth) picks the column and the y term picks the row, so each icon lands in the cell
        // whose label names it, for example consumeIcon in cell 2 and analysisIcon in cell 4.
        graphics.drawImage(watchlistIcon, 6 + offsetX, 6 + offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xd3d3d3);
        // The label is drawn in light grey inside the top-left cell, below its icon; with offsetY
        // 39 and cellHeight 98 its top is at y = (18 + 78 + 98) / 2 = 97, while the icon ends at
        // 65 and the cell at 104.
        graphics.drawString(app.statusText, 6 + offsetX, (18 + 2 * offsetY + cellHeight) / 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(analysisIcon, 6 + offsetX, 12 + cellHeight + offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(informationIcon, 6 + offsetX, 18 + 2 * cellHeight + offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(consumeIcon, 12 + cellWidth + offsetX, 6 + offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(personalFileIcon, 12 + cellWidth + offsetX, 12 + cellHeight + offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(disclaimerIcon, 12 + cellWidth + offsetX, 18 + 2 * cellHeight + offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(workoutIcon, 18 + 2 * cellWidth + offsetX, 6 + offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(settingsIcon, 18 + 2 * cellWidth + offsetX, 12 + cellHeight + offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(exitIcon, 18 + 2 * cellWidth + offsetX, 18 + 2 * cellHeight + offsetY, Graphics.TOP | Graphics.LEFT);

        // Draw rectangle around the current cursor area
        graphics.setColor(selectionColor);

        // The unbraced if governs the whole switch, so no frame is drawn unless showSelection is
        // set.
        if(app.showSelection)
        switch(selectedIndex) {

            // Three nested outlines, from 2 px outside the cell down to its edge, form a 3 px
            // frame; every case repeats this pattern at the origin of its own cell.
            case 1:
                graphics.drawRect(4, 4, cellWidth + 4, cellHeight + 4);
                graphics.drawRect(5, 5, cellWidth + 2, cellHeight + 2);
                graphics.drawRect(6, 6, cellWidth, cellHeight);
                break;

            case 2:
                // Column 2 starts at x = 12 + cellWidth, which is 84 for a width of 240, so the
                // outer outline starts at 82.
                graphics.drawRect(12 + cellWidth - 2, 4, cellWidth + 4, cellHeight + 4);
                graphics.drawRect(12 + cellWidth - 1, 5, cellWidth + 2, cellHeight + 2);
                graphics.drawRect(12 + cellWidth, 6, cellWidth, cellHeight);
                break;

            case 3:
                graphics.drawRect(18 + 2 * cellWidth - 2, 4, cellWidth + 4, cellHeight + 4);
                graphics.drawRect(18 + 2 * cellWidth - 1, 5, cellWidth + 2, cellHeight + 2);
                graphics.drawRect(18 + 2 * cellWidth, 6, cellWidth, cellHeight);
                break;

            case 4:
                // Row 2 starts at y = 12 + cellHeight, and row 3 starts at 18 + 2 * cellHeight.
                graphics.drawRect(4, 12 + cellHeight - 2, cellWidth + 4, cellHeight + 4);
                graphics.drawRect(5, 12 + cellHeight - 1, cellWidth + 2, cellHeight + 2);
                graphics.drawRect(6, 12 + cellHeight, cellWidth, cellHeight);
                break;

            case 5:
                graphics.drawRect(12 + cellWidth - 2, 12 + cellHeight - 2, cellWidth + 4, cellHeight + 4);
                graphics.drawRect(12 + cellWidth - 1, 12 + cellHeight - 1, cellWidth + 2, cellHeight + 2);
                graphics.drawRect(12 + cellWidth, 12 + cellHeight, cellWidth, cellHeight);
                break;

            case 6:
                graphics.drawRect(18 + 2 * cellWidth - 2, 12 + cellHeight - 2, cellWidth + 4, cellHeight + 4);
                graphics.drawRect(18 + 2 * cellWidth - 1, 12 + cellHeight - 1, cellWidth + 2, cellHeight + 2);
                graphics.drawRect(18 + 2 * cellWidth, 12 + cellHeight, cellWidth, cellHeight);
                break;

            case 7:
                graphics.drawRect(4, 18 + 2 * cellHeight - 2, cellWidth + 4, cellHeight + 4);
                graphics.drawRect(5, 18 + 2 * cellHeight - 1, cellWidth + 2, cellHeight + 2);
                graphics.drawRect(6, 18 + 2 * cellHeight, cellWidth, cellHeight);
                break;

            case 8:
                graphics.drawRect(12 + cellWidth - 2, 18 + 2 * cellHeight - 2, cellWidth + 4, cellHeight + 4);
                graphics.drawRect(12 + cellWidth - 1, 18 + 2 * cellHeight - 1, cellWidth + 2, cellHeight + 2);
                graphics.drawRect(12 + cellWidth, 18 + 2 * cellHeight, cellWidth, cellHeight);
                break;

            case 9:
                graphics.drawRect(18 + 2 * cellWidth - 2, 18 + 2 * cellHeight - 2, cellWidth + 4, cellHeight + 4);
                graphics.drawRect(18 + 2 * cellWidth - 1, 18 + 2 * cellHeight - 1, cellWidth + 2, cellHeight + 2);
                graphics.drawRect(18 + 2 * cellWidth, 18 + 2 * cellHeight, cellWidth, cellHeight);
                break;

            default:
                System.out.println("Unreacheble Statment");
                break;
        }
    }
}
