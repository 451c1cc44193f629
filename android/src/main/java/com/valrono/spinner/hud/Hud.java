/*
 * Builds the on-screen HUD on its own Stage, using a 1080x1920 FitViewport and a batch passed in
 * by the caller. The constructor loads a skin from the HUD atlas, then fills two full-screen
 * tables. One holds a rotated speed meter; the other holds spinner and speed buttons on the left
 * and stacked total, coin and level counters on the right. Button clicks go to the HudListener or
 * to the game's sign-in service. The caller pushes values through update and advances the stage
 * through act.
 */
package com.valrono.spinner.hud;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valrono.spinner.SpinnerGame;

public class Hud {

    private static final String TAG = Hud.class.getSimpleName();
    private SpinnerGame game;
    Table topTable;
    HealthBar healthBar;
    HealthBar levelBar;
    public Label coinLabel;
    public Label totLabel;
    public Label levelLabel;
    /**
     * Set true by each coin-icon click; nothing in this class resets it.
     */
    public boolean coinClicked = false;
    private HudListener listener;
    private boolean paused = false;
    private Table bottomTable;
    private TextureAtlas atlas;
    private Skin skin;
    public Stage stage;
    private Viewport viewport;

    public Hud(SpriteBatch batch, SpinnerGame game, HudListener listener){
        this.game = game;
        this.listener = listener;
        // All sizes and paddings below are in these 1080x1920 virtual units. FitViewport keeps
        // that aspect ratio on any screen.
        viewport = new FitViewport(1080, 1920, new OrthographicCamera());
        stage = new Stage( viewport, batch);
        atlas = this.game.assets.get("skin/neon-ui.atlas", TextureAtlas.class);
        skin = new Skin();
        // All drawables named below are looked up in this skin, including progressbar_background
        // inside HealthBar.
        skin.addRegions(this.game.assets.get("ui/assets_hud.atlas", TextureAtlas.class));

        topTable = new Table();
        topTable.setFillParent(true);
        topTable.align(Align.top);
        topTable.padTop(20);

        bottomTable = new Table();
        bottomTable.setFillParent(true);
        bottomTable.align(Align.top);
        bottomTable.padTop(20);

        paused = false;

        // The meter goes into topTable and the buttons and counters into bottomTable. topTable is
        // added to the stage first, so bottomTable draws over it.
        buildHealthBar(bottomTable);
        buildPanels(bottomTable);

        stage.addActor(topTable);
        stage.addActor(bottomTable);

    }

    private void buildHealthBar(Table table){

        healthBar = new HealthBar( skin, false);
        Container container = new Container<HealthBar>( healthBar )
                .size(400, 100);
        // rotateBy with no duration completes on the first stage act and turns the container 90
        // degrees counter-clockwise about its origin. setTransform(true) makes that rotation apply
        // to the child when drawn. Until act runs, the meter shows unrotated.
        container.addAction(Actions.rotateBy(90.0F));
        container.setTransform(true);

        // padLeft 144 and padTop 593 place the 400x100 meter's container measured from the
        // screen's top-left.
        topTable.row();
        topTable.add(container)
                .expandX()
                .align(Align.topLeft)
                .padLeft(144)
                .padTop(593);

    }


    private void buildPanels(Table table) {
        Table bottomLeft = new Table();
        Table bottomRight= new Table();

        // Left column: the spinners button, then the speed button on the next row, both 180 units
        // square.
        bottomLeft.add( buildSpinnersButton( 180, false));

        bottomLeft.row();
        bottomLeft.add( buildSpeedButton( 180, 110,500,  false))
                .fillX()
                .align(180)
                .colspan(180)
                .align(Align.topLeft);


        bottomRight.add(buildCounters(true))
                .fillX();

        // Both columns expand, so one sits at the top-left of the screen and the other at the
        // top-right.
        table.add(bottomLeft)
                .expandX()
                .expandY()
                .align(Align.topLeft);

        table.add(bottomRight)
                .expandX()
                .expandY()
                .align(Align.topRight);
    }

    private Table buildCounters(boolean mini){

        Table table = new Table();
        table.row();
        // The rows are total score, coins, then level. Each is right-aligned, so the right edges
        // line up and the 600, 450 and 400 widths step the left edges in.
        table.add(buildTotCounter(600,110,  180, false))
                .align(Align.right);
        table.row();
        table.add(buildCoinCounter(450,110, 180, true))
                .align(Align.right);
        table.row();
        table.add(buildLevelCounter( 400,110,180, false))
                .align(Align.right);

        return table;
    }

    private Table buildCoinCounter(int wCounter, int hCounter, int hIcon, boolean mini) {
        Table table = new Table();

        // The label is created only once, so a rebuilt panel reuses the same label that update
        // writes to. The seven-digit placeholder sets its starting size.
        if(coinLabel == null)
            this.coinLabel = new Label(
                    "9999999", this.game.largeLabelStyle
            );

        // Stack layers draw in add order: the counter background (450x110 here), then the gold
        // icon button (180 square) over its right end, then the amount label padded 100 from the
        // right.
        Stack s = new Stack();
        Image s1 = new Image(this.skin.getDrawable("icon_counter_long"));

        ImageButton currencyIconButton =
                new ImageButton(this.skin.getDrawable("icon_gold"));

        currencyIconButton.addListener(new CoinButtonListener());

        s.add(new Table().add(s1).align(Align.right)
                .size(wCounter, hCounter)
                .expandX().getTable());

        s.add(new Table()
                .add(currencyIconButton)
                .align(Align.right)
                .size(hIcon, hIcon)
                .expandX()
                .getTable()
        );

        s.add(
                new Table().add(coinLabel)
                        .align(Align.center)
                        .expandX()
                        .padRight(100)
                        .getTable()
        );

        table.add(s).expandX().fillY().align(Align.right);

        return table;
    }

    private Table buildTotCounter(int wCounter, int hCounter, int hBlank, boolean mini) {

        // The ten-digit placeholder sets the initial size.
        if(totLabel == null){
            totLabel  = new Label(
                    "9999999999", this.game.largeLabelStyle
            );
        }

            Table table = new Table();
            Stack s = new Stack();
            Image s1 = new Image(this.skin.getDrawable("icon_counter_long"));
            Image s2 = new Image(this.skin.getDrawable("icon_blank"));
            // Both the blank icon and the TOT caption start sign-in, each through its own listener
            // instance.
            s2.addListener(new TotButtonListener());
            Label tLabel = new Label("TOT", this.game.largeLabelStyle);
            tLabel.addListener(new TotButtonListener());

            s.add(new Table().add(s1).align(Align.right)
                    .size(wCounter,hCounter).expandX().getTable());
            s.add(new Table()
                    .add(s2).align(Align.right).size(hBlank, hBlank).expandX().getTable());


            // The score label takes whatever width is left after an hBlank-wide (180) column. That
            // column holds the TOT caption, which centres it over the blank icon, also hBlank wide
            // and right-aligned.
            Table t2 = new Table();
            t2.add(new Table().add(totLabel).align(Align.center).getTable())
                    .fillX().expandX().align(Align.right).padLeft(60);
            t2.add(new Table().add(tLabel).align(Align.center).expandX().getTable())
                    .width(hBlank)
                    .align(Align.right);

            // fill() stretches t2 over the whole stack instead of leaving it at its preferred
            // size.
            s.add(new Container(t2).fill());
            table.add(s).expandX().fillY().align(Align.right);
            return table;

    }

    private Table buildLevelCounter(  int cWidth,  int cHeight, int tHeight, boolean mini){
        Table table = new Table();
        Stack stack = new Stack();
        Table barTable = new Table();
        Table iconTable = new Table();
        Table levelTable = new Table();

        // The placeholder is formatLevel(9), giving " Lv. \n  9 ", which sets the label's starting
        // size.
        if(levelLabel == null)
            levelLabel = new Label(formatLevel(9), this.game.largeLabelStyle);
        // A new levelBar is made on each call, so update always points to the most recently
        // built one.
        levelBar = new HealthBar( skin, false);
        Image i2 = new Image(this.skin.getDrawable("icon_blank"));

        // The bar is cWidth x cHeight (400x110 here). padRight of 180 / 2 + 20 = 110 ends it under
        // the 180-wide right-aligned icon on the next stack layer.
        barTable.add(levelBar).expandX().align(Align.right).size(cWidth, cHeight).padRight(tHeight/2+20);

        iconTable.add(i2).align(Align.right).expandX().size(tHeight, tHeight);
        levelTable.add(levelLabel).expandX().align(Align.right).padRight(45);
        stack.add(barTable);
        stack.add(iconTable);
        stack.add(levelTable);
        table.add(stack)
                .align(Align.right)
        ;


        return table;
    }

    private Table buildSpeedButton(int size, int innerSize, int width, boolean mini){
        Table table = new Table();
        Stack s = new Stack();

        ImageButton speedButton = new ImageButton(this.skin.getDrawable("icon_speed"));

        speedButton.addListener(new SpeedButtonListener());
        Table t1 = new Table().add(speedButton).size(size, size).align(Align.center).getTable();
        s.add(t1);

        table.add(s).align(Align.center);
        return table;
    }

    private Table buildSpinnersButton(int size, boolean mini){
        Table table = new Table();

        ImageButton spinnersButton = new ImageButton(this.skin.getDrawable("icon_spinner"));

        spinnersButton.addListener(new SpinnersButtonListener());

        table.add(spinnersButton)
                .size(size, size)
                .align(Align.center)
        ;

        return table;
    }

    /**
     * The listener is notified before coinClicked is set, so a listener reading the flag during
     * the callback still sees the old value.
     */
    private class CoinButtonListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            Hud.this.listener.onCoinClicked();
            coinClicked = true;
        }
    }

    private class TotButtonListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            Hud.this.game.services.signIn();
        }
    }

    private class SpeedButtonListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            Hud.this.listener.onSpeedClicked();
        }
    }

    private class SpinnersButtonListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            Hud.this.listener.onSpinnersClicked();
        }
    }

    /**
     * Advancing the stage also runs the meter's one-off rotation and each HealthBar's per-frame
     * progress cap.
     */
    public void act(float dt){
      stage.act(dt);
    }

    /**
     * The number is padded so it sits under the "Lv." line. 9 gives " Lv. \n  9 ", 42 gives "
     * Lv.\n 42 ", and 123 gives " Lv.\n123 ". Negative numbers take the first branch.
     */
    private String formatLevel(int num){
        String s = " Lv.\n";

        if (num < 10)
            s = " Lv. \n  %d ";
        else if (num < 100)
            s += " %d ";
        else
            s += "%d";

        return String.format(s,num);
    }

    /**
     * The levelProgress argument is not used, and levelBar reads its progress from the game state
     * rather than from the arguments. Both bars must have been built first, because neither is
     * checked for null here.
     */
    public void update(long totalScore , int coins, float levelProgress, int level, float spinSpeed){
        // totalScore and coins are written as plain decimal text through string concatenation.
        if ( this.totLabel != null)
            this.totLabel.setText("" + totalScore);
        if ( this.coinLabel != null)
            this.coinLabel.setText("" + coins);

        // spinSpeed goes straight to the speed meter, which caps it at 1. The level bar needs
        // game.state and its level to be non-null.
        this.healthBar.setProgress(spinSpeed);
        this.levelBar.setProgress(game.state.level.getProgress());
        this.setLevel( level);
    }

    public void setLevel(int level){
        // Skipped while levelLabel is null, that is, before buildLevelCounter has run.
        if ( this.levelLabel != null)
            this.levelLabel.setText(formatLevel(level));
    }

}
