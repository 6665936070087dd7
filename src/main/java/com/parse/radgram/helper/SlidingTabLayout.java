/*
 * Hosts a horizontal LinearLayout of tab views inside a scroll view and keeps it in step with one
 * ViewPager. setViewPager builds one tab per adapter page from the ids given to setCustomTabView,
 * so that call and setDistributeEvenly must come first. It then registers a page listener that
 * passes each scroll position and offset to the strip. The strip marks the matching tab selected
 * and redraws a coloured bar under it, sliding it between tabs by the scroll fraction.
 */
package com.parse.radgram.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page, built from a custom layout with the page title in
 * it. Tapping a tab shows its page; the current page's tab is marked by a bar under it, which
 * follows the pager while it is swiped.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * The scroll view's only child, created in the constructor.
     */
    private final TabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the view's width, which lets weighted tabs share all of it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutId, int textViewId) {
        tabViewLayoutId = layoutId;
        tabViewTextViewId = textViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Colours cycle by tab position; pass at least one, since onDraw takes the position modulo the
     * array length.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.cores = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clears tabs left by an earlier call before rebuilding.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflated with the strip as parent so the tab gets LinearLayout params, which the
            // cast below relies on.
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView texto = tab.findViewById(tabViewTextViewId);
            texto.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                // Zero width with weight 1 gives every tab an equal share of the strip.
                params.width = 0;
                params.weight = 1;
            }
            final int posicao = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(posicao);
                }
            });
            tabStrip.addView(tab);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position is the left page and the offset runs from 0 to 1 toward the next;
                // halfway from page 0 to 1 gives (0, 0.5).
                tabStrip.marcar(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabStrip.marcar(position, 0f);
            }
        });
        // Marks the current page before any scroll event arrives.
        tabStrip.marcar(viewPager.getCurrentItem(), 0f);
    }

    /* Linha de abas que desenha a marca da aba atual */
    private static class TabStrip extends LinearLayout {

        /**
         * One opaque black colour until setSelectedIndicatorColors replaces it.
         */
        private int[] cores = {0xFF000000};
        private int posicao;
        private float deslocamento;
        private final Paint paint = new Paint();
        private final int alturaMarca;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; the bar is drawn there.
            setWillNotDraw(false);
            // A 3 dp bar height in pixels, for example 6 px at density 2.
            alturaMarca = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void marcar(int posicao, float deslocamento) {
            this.posicao = posicao;
            this.deslocamento = deslocamento;
            for (int i = 0; i < getChildCount(); i++) {
                // Only the tab at posicao is selected; during a swipe that is the left page's tab.
                getChildAt(i).setSelected(i == posicao);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(posicao);
            // Nothing is drawn when no tab is at that position, as before the tabs are built.
            if (tab == null) {
                return;
            }
            float esquerda = tab.getLeft();
            float direita = tab.getRight();
            View proxima = getChildAt(posicao + 1);
            if (deslocamento > 0f && proxima != null) {
                // Moves both edges toward the next tab by the offset: with tab 0 at 0..100, tab 1
                // at 100..220 and offset 0.25, the bar spans 25..130.
                esquerda += (proxima.getLeft() - esquerda) * deslocamento;
                direita += (proxima.getRight() - direita) * deslocamento;
            }
            paint.setColor(cores[posicao % cores.length]);
            // The bar sits along the strip's bottom edge, alturaMarca pixels tall.
            canvas.drawRect(esquerda, getHeight() - alturaMarca, direita, getHeight(), paint);
        }
    }
}
