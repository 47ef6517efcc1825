/*
 * Collects R.id values under one class so screens refer to them through ViewIds; each field equals
 * the R.id of the same name.
 */
package ids;

import com.aviator.classic.Smetana.R;

/**
 * The ids of the views that the screens look up.
 */
public final class ViewIds {
    public static final int btnNext = R.id.btnNext;
    public static final int tvText = R.id.tvText;
    public static final int btnPlay = R.id.btnPlay;
    public static final int btnResults = R.id.btnResults;
    public static final int btnPolicy = R.id.btnPolicy;
    public static final int btnExit = R.id.btnExit;
    public static final int webView = R.id.webView;
    public static final int nextButton = R.id.nextButton;
    public static final int gameContainer = R.id.gameContainer;
    public static final int imgFinish = R.id.imgFinish;
    /**
     * The three hearts of the game screen; GameRoundTest expects imgHealth1 to lose its picture on
     * the first hit, then imgHealth2, then imgHealth3.
     */
    public static final int imgHealth1 = R.id.imgHealth1;
    public static final int imgHealth2 = R.id.imgHealth2;
    public static final int imgHealth3 = R.id.imgHealth3;
    public static final int tvScore = R.id.tvScore;
    public static final int btnLeft = R.id.btnLeft;
    public static final int btnRight = R.id.btnRight;
    /**
     * The arrow pictures imgLeft and imgRight change when the levers imgSwichLeft and
     * imgSwichRight are clicked, as GameRoundTest checks.
     */
    public static final int imgLeft = R.id.imgLeft;
    public static final int imgRight = R.id.imgRight;
    public static final int imgSwichLeft = R.id.imgSwichLeft;
    public static final int imgSwichRight = R.id.imgSwichRight;
    public static final int rvResults = R.id.rvResults;
    public static final int btnBack = R.id.btnBack;
}
