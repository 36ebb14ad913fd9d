/*
 * Holds the flags and one-shot result of an export, and calls the optional listener after
 * markCompleted or finish changes them so an observer can re-read the state.
 */
package app.galtefen;

import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.jvm.internal.DefaultConstructorMarker;

@SourceDebugExtension({"SMAP\nPdfExportState.kt\nKotlin\n*S Kotlin\n*F\n+ 1 PdfExportState.kt\ncom/showcase/app/PdfExportState\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,26:1\n1#2:27\n*E\n"})
public final class ExportState {
    public boolean pending;
    public boolean finished;
    @Nullable
    public Function0<Unit> listener;
    @Nullable
    public Boolean result;

    public ExportState(boolean pending) {
        this.pending = pending;
    }

    // Default-argument constructor: bit 0 of mask selects the default for pending
    public ExportState(boolean pending, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : pending);
    }

    public ExportState() {
        // Passes mask 1, so the no-argument constructor starts with pending false.
        this(false, 1, null);
    }

    // True while an export is pending or after markCompleted; finish clears finished, so after
    // finish only pending keeps it true.
    public final boolean isSettled() {
        return this.pending || this.finished;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    @Nullable
    public final Function0<Unit> getListener() {
        return this.listener;
    }

    @Nullable
    public final Boolean peekResult() {
        return this.result;
    }

    public final boolean isPending() {
        return this.pending;
    }

    public final void setListener(@Nullable Function0<Unit> listener) {
        this.listener = listener;
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    public final void markCompleted() {
        this.pending = false;
        this.finished = true;
        Function0<Unit> listener = this.listener;
        if (listener != null) {
            listener.invoke();
        }
    }

    // Stores the outcome for takeResult; the listener runs after both fields change, so it sees
    // the new result.
    public final void finish(boolean success) {
        this.finished = false;
        this.result = success;
        Function0<Unit> listener = this.listener;
        if (listener != null) {
            listener.invoke();
        }
    }

    // Returns the stored outcome once and clears it, so a second call returns null until finish
    // runs again; peekResult reads without clearing.
    @Nullable
    public final Boolean takeResult() {
        Boolean result = this.result;
        this.result = null;
        return result;
    }
}
