/*
 * Draws a seven-day bar chart of one DataStore series on an MIDP canvas. On each paint,
 * data.chartType picks the series, its heading and its target. The series is calories, calories
 * burned, exercise minutes, distance or weight. Values are scaled into the space between a heading
 * strip at the top and a day-label strip at the bottom, each one font height plus one pixel. Bars
 * are 4 pixels wide and evenly spaced. A red target line is drawn across the chart with a label at
 * its right end; when the target is zero, the line is placed at the highest value instead.
 * Everything is reread from DataStore on each paint, so a repaint shows new data.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChartCanvas extends Canvas {
    private DataStore data = null;
    private Display display = null;
    /**
     * Small system font. Its height sets the size of both the heading strip and the day-label
     * strip.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM,
                                           Font.STYLE_PLAIN,
                                           8);

    /**
     * Day initials indexed from Sunday at 0, matching Calendar.DAY_OF_WEEK minus one.
     */
    private static final String days[] = { "D", "L", "M", "M", "G", "V", "S"};
    private int chartMode = 0; // 1 = calories, 5 = weight (g), 6 = calories burned,
                              // 7 = exercise time (min), 8 = distance
    private static int backgroundColor = 0xffffff;
    private static int barColor = 0x000000;
    private static int targetColor = 0xcc0033;
    private static int textColor = 0x000000;
    private static int gridColor = 0x333333;
    private boolean useImperial;
    private int wholeUnits[] = { 0, 0, 0, 0, 0, 0, 0 }; // Whole stones, or whole kilograms
    private int remainders[] = { 0, 0, 0, 0, 0, 0, 0 }; // remaining pounds, or grams
    private String heading; // From chartMode

    /**
     * Keeps the shared DataStore, which is read on every paint, and the controller's Display,
     * which is used only to ask whether the screen is colour.
     */
    public ChartCanvas(DataStore data, DietController dc) {
        this.data = data;
        display = dc.display;
    }

    public final void paint(Graphics graphics) {
        // The mode is read fresh on each paint. A mode outside the five handled below leaves all
        // values at zero and keeps the heading as last set.
        chartMode = data.chartType;
        int[] values = new int[] { 0, 0, 0, 0, 0, 0, 0 };
        String[] xaxis = new String[7];
        // Fills the labels right to left so the last bar is today. On a Tuesday, today starts at
        // 2, giving days[2], days[1] and days[0]. It then wraps from -1 to 6 and goes down to
        // days[3] in slot 0.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = xaxis.length-1; i >= 0; i--) {
            if (today < 0) today = 6;
            xaxis[i] = days[today];
            today--;
        }
        // Stays true while the target comes from the data. It is set false when the chart falls
        // back to autoscaling, which drops the Tgt prefix from the label.
        boolean scaleByTarget = true;
        int target = 0;

        int panelWidth = getWidth();
        int panelHeight = getHeight();
        useImperial = data.useImperial;
        if(chartMode == 1) {

            heading = "Calorie: Giornaliere";
            for (int i = 0; i < 7; i++) {
                values[i] = data.calories[i] / 10;
            }
            target = data.intakeIdeal;
        } else if(chartMode == 6) {

            heading = "Calorie Bruciate: Giornaliere";
            for(int i = 0; i < 7; i++) {

                values[i] = data.burned[i];
            }
            target = data.burnedIdeal;
        } else if(chartMode == 7) {

            heading = "Minuti di Esercizio: Giornaliero";
            for(int i = 0; i < 7; i++) {

                values[i] = data.minutes[i];
            }
            target = data.exerciseIdeal;
        } else if(chartMode == 8) {

            heading = "Distanza: Giornaliera";
            for(int i = 0; i < 7; i++) {

                values[i] = data.distances[i];
            }
            target = data.distanceIdeal;
        } else if(chartMode == 5) {

            heading = "Peso: Giornaliero";
            if(useImperial) {

                for(int i = 0; i < 7; i++) {

                    // Weights are in grams. For example, 70000 g gives 154 lb, split as 11 stone
                    // and 0 pounds.
                    int pounds = (data.weights[i] / 454);
                    wholeUnits[i] = pounds / 14;
                    remainders[i] = pounds % 14;
                }
            } else {

                for(int i = 0; i < 7; i++) {

                    // Metric split: 70500 g gives 70 kg and 500 g.
                    wholeUnits[i] = (data.weights[i] / 1000);
                    remainders[i] = (data.weights[i] % 1000);
                }
            }
            target = data.idealWeight;
            for(int i = 0; i < 7; i++) {

                // Bars use the raw gram values; the unit split above feeds only the wholeUnits and
                // remainders fields.
                values[i] = data.weights[i];
            }
        }



        // Draw background in white
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, panelWidth, panelHeight);

        // gap divides the width into eight parts for seven bars, so a 176-pixel screen gives gap
        // 22. max starts at the target so the target line fits, and min starts at 0, so it moves
        // only for negative values.
        int gap = panelWidth / (values.length + 1),
            max = target,
            min = 0;
        for(int i = 0; i < values.length; i++) {
            if(values[i] > max) {
                max = values[i];
            } else if(values[i] < min) {
                min = values[i];
            }
        }

        // Scale range by screen height- 2 - 2*font.getHeight()
        int scale = (max - min) / (panelHeight - 2*(font.getHeight() + 1));
        // scale uses integer division. A range of 2500 on a 200-pixel screen with a 10-pixel font
        // gives 2500 / 178 = 14 units per pixel. Any range smaller than the plot height gives 0
        // here.
        if(scale == 0) {
            // Prevent division-by-zero when totals are all zero
            scale = 1;
        }
        graphics.setFont(font);
        graphics.setColor(gridColor);

        // Separator under the heading strip. Bars and the target line are clamped so they never
        // cross it.
        graphics.drawLine(0, font.getHeight() + 1, panelWidth, font.getHeight() + 1);
        graphics.drawString(heading, 5, 0, Graphics.LEFT | Graphics.TOP);
        // With no negative values, the baseline is the solid line just above the day labels.
        if(min == 0) {
            graphics.drawLine(0, panelHeight - 1 - (font.getHeight() + 1), panelWidth, panelHeight - 1 - (font.getHeight() + 1));
        } else {
            // 4 pixels on, 4 off
            for(int i = 0; i < panelWidth; i+= 4) {
                // min is negative here, so min / scale lifts this dashed zero line above the
                // bottom line by the depth of the lowest value.
                graphics.drawLine(i, panelHeight - 1 + (min / scale) - (font.getHeight() + 1), i + 1, panelHeight - 1 + (min / scale) - (font.getHeight() + 1));
            }
        }
        if(min != 0) {
            // Draw bottom min calories line in the case where we have negative scale
            graphics.drawLine(0, panelHeight - 1 - (font.getHeight() + 1), panelWidth, panelHeight - 1 - (font.getHeight() + 1));
            // Print the minimum at the left end
            int value = min / 100;
            // The lowest value is printed divided by 100, just above the bottom line.
            graphics.drawString("" + value, 5, panelHeight - 1 - 1 - (font.getHeight() + 1), Graphics.BOTTOM | Graphics.LEFT);
        }

        for(int i = 0; i < 7; i++) {
            if(display.isColor()) {
                graphics.setColor(textColor);
            } else {
                graphics.setColor(textColor);
            }
            // Map start; -2 for the center of the 4px:
            int start = i*gap - 2 + gap;
            if(start < 0) {
                start = 0;
                graphics.drawString(xaxis[i], 0, panelHeight, Graphics.BOTTOM | Graphics.LEFT);
            } else if(start > (panelWidth - 4)) {
                start = panelWidth - 4;
                graphics.drawString(xaxis[i], panelWidth, panelHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                graphics.drawString(xaxis[i], (start), panelHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
            graphics.setColor(gridColor);
            // Short tick just above the day labels, under the bar.
            graphics.drawLine(start + 1, panelHeight - 2 - font.getHeight() - 1, start + 1, panelHeight - font.getHeight() - 1);

            // v is the bar height in pixels and h is its top edge, counted up from the label
            // strip.
            int v = (values[i] / scale);
            int h = panelHeight - v - font.getHeight() - 1;

            if(h < (font.getHeight() + 1)) {
                // Max out this bar to not split the upper area
                // Cut v by diff
                h = font.getHeight() + 1;
                v = panelHeight - h - font.getHeight() - 1;
            }
            // Acts on the first bar only when the target is zero. target becomes max, so the line
            // marks the highest value. After that, target is no longer zero unless max is zero.
            if(target == 0) {
                scaleByTarget = false;
                target = max; // autoscale
            }

            // Clamped like the bars so the target line never enters the heading strip.
            int targetY = panelHeight - (target / scale) - font.getHeight() - 1;
            if(targetY < (font.getHeight() + 1)) {
                targetY = (font.getHeight() + 1);
            }

            graphics.setColor(barColor);

            graphics.fillRect(start, h, 4, v);

            if(target != 0) { // No target line when there is no target
                graphics.setColor(targetColor);
                graphics.drawLine(0, targetY, panelWidth, targetY);
                StringBuffer sb = new StringBuffer(25);
                if(chartMode == 5) {
                    // Weight target

                    if(scaleByTarget) {
                        sb.append("Tgt: ");
                    }
                    // The weight target is in grams, shown as stone and pounds or as kilograms and
                    // grams.
                    if(useImperial) {
                        sb.append(target / 454 / 14);
                        sb.append("st ");
                        sb.append((target / 454 % 14));
                        sb.append("lb");
                    } else {
                        sb.append(target / 1000);
                        sb.append("kg ");
                        sb.append(target % 1000);
                        sb.append("g");
                    }
                } else {
                    if(scaleByTarget) {
                        sb.append("Tgt: ");
                        // Targets other than weight are printed divided by 100.
                        sb.append(target / 100);
                    } else {
                        sb.append("" + target / 100);
                    }
                }
                // Drawn at the right edge just under the target line. The line and its label are
                // redrawn for each of the seven bars at the same place.
                graphics.drawString(sb.toString(), panelWidth - 1, targetY + 1, Graphics.TOP | Graphics.RIGHT);
            } // end target != 0

        }
    }
}
