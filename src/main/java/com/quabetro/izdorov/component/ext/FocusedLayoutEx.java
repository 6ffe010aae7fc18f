package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Пользовательский FrameLayout, устанавливающий фокус по умолчанию для текущего
 * фокусированного элемента. Helpful for fragments with dynamically changed contents
 *
 */
public class FocusedLayoutEx extends FrameLayout {
	/**
	 * Last focused view that lies inside the first child; given focus again after every layout
	 * pass.
	 */
	View sticky;

	private ViewTreeObserver.OnGlobalFocusChangeListener focusListener;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	 
	public FocusedLayoutEx(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	 
		// Реструктуризация фокуса между дочерними элементами
		focusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				if (newFocus != null) {
					// Focus on the first child itself is not remembered, only focus on views
					// nested inside it.
					View baby = getChildAt(0);
					if (newFocus == baby)
						return;
	 
					// Если любой из дочерних элементов получает фокус,
					// запоминаем его как кандидата на "прилипание"
					ViewParent parent = newFocus.getParent();
					// Walks up the parents until it reaches the first child; a parent that is its
					// own parent ends the walk without remembering anything.
					while (parent != null) {
						if (parent.getParent() == parent)
							return;
						if (parent == baby) {
							sticky = newFocus;
							return;
						}
						parent = parent.getParent();
					}
				}
			}
		};
	 
		// Теперь, когда размеры и геометрия дочерних элементов были вычислены,
		// правильно начинаем устанавливать фокус
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			// Runs after every layout, so the remembered view gets focus back once children have
			// their sizes.
			public void onGlobalLayout() {
				if (sticky != null)
					sticky.requestFocus();
			}
		};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalFocusChangeListener(focusListener);
		vto.addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		ViewTreeObserver vto = getViewTreeObserver();
		vto.removeOnGlobalFocusChangeListener(focusListener);
		vto.removeGlobalOnLayoutListener(layoutListener);
		super.onDetachedFromWindow();
	}
}
