/*
 * Runs one round as a custom view: a self-reposting Runnable calls step, redraws and schedules
 * itself every FRAME_MILLIS while the view is attached. step reads GameFragment's static
 * leftPressed and rightPressed flags and writes its static lives and score, so the fragment and
 * the board share state only through those fields. onDraw paints the same rectangles that step
 * moves.
 */
package game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import ru.allelor.aviator3.ui.fragments.GameFragment;

/**
 * The round: a plane near the bottom, steered by GameFragment's arrow flags, and obstacles that
 * fall from the top at random places. A hit costs a life, an obstacle that passes the plane
 * scores a point. A new board starts the round at 3 lives and score 0.
 */
public final class GameBoardView extends View {
    static final long FRAME_MILLIS = 16;
    static final int SPAWN_FRAMES = 45;
    private final int boardWidth;
    private final float speed;
    final RectF plane;
    final List<RectF> obstacles = new ArrayList<>();
    private final Random random = new Random();
    private final Paint planePaint = new Paint();
    private final Paint obstaclePaint = new Paint();
    private int frames;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    /**
     * Width and height are unboxed, so neither may be null. Sizes follow them: for an 800 by 1200
     * board, size is 100, the plane spans 350 to 450 across and 1050 to 1150 down, and speed is 10
     * pixels a frame.
     */
    public GameBoardView(Context context, Integer width, Integer height) {
        super(context);
        boardWidth = width;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        float size = width / 8f;
        // An obstacle falls the board's height in 120 frames, about two seconds.
        speed = height / 120f;
        plane = new RectF((width - size) / 2, height - size * 1.5f, (width + size) / 2, height - size / 2);
        planePaint.setColor(0xFFD32F2F);
        obstaclePaint.setColor(0xFF37474F);
        GameFragment.lives.setValue(3);
        GameFragment.score.setValue(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting the loop on attach and removing it on detach keeps a board that is off screen
        // from changing the shared lives and score.
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    /**
     * One frame: the plane moves while an arrow is held, never past the board's edges; a new
     * obstacle appears every SPAWN_FRAMES frames; each obstacle falls, then a hit or a pass is
     * counted and the obstacle is gone.
     */
    void step() {
        float dx = 0;
        if (GameFragment.leftPressed) {
            dx -= speed * 2;
        }
        if (GameFragment.rightPressed) {
            dx += speed * 2;
        }
        // The offset is clamped so the plane stops at the edges: with left at 5 and dx -20, the
        // offset becomes -5 and left ends at 0.
        plane.offset(Math.max(-plane.left, Math.min(boardWidth - plane.right, dx)), 0);
        // The counter spawns on frames 0, 45, 90 and so on, so a new board gets an obstacle on its
        // first step.
        if (frames++ % SPAWN_FRAMES == 0) {
            // A spawned obstacle has the plane's size and starts just above the top edge, its
            // bottom at 0; its left lies between 0 and boardWidth minus its width, so it fits on
            // the board.
            float left = random.nextFloat() * (boardWidth - plane.width());
            obstacles.add(new RectF(left, -plane.height(), left + plane.width(), 0));
        }
        Iterator<RectF> iterator = obstacles.iterator();
        while (iterator.hasNext()) {
            RectF obstacle = iterator.next();
            obstacle.offset(0, speed);
            // A hit is checked before a pass, and both remove through the iterator, as removing
            // from the list itself mid-loop would throw ConcurrentModificationException.
            if (RectF.intersects(obstacle, plane)) {
                iterator.remove();
                GameFragment.lives.setValue(GameFragment.lives.getValue() - 1);
            } else if (obstacle.top > plane.bottom) {
                iterator.remove();
                GameFragment.score.setValue(GameFragment.score.getValue() + 1);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (RectF obstacle : obstacles) {
            canvas.drawRect(obstacle, obstaclePaint);
        }
        canvas.drawRect(plane, planePaint);
    }
}
