package com.parse.radgram.helper;

import android.app.ProgressDialog;
import android.content.Context;

import com.parse.radgram.R;

public class DialogCustom {

    private ProgressDialog progress;

    /* O primeiro parâmetro define o contexto, o segundo se é horizontal ou carregando */
    public DialogCustom(Context context, int tipo) {

        // Any tipo other than 0 keeps the spinner, so only 0 gives a horizontal bar.
        int estilo = ProgressDialog.STYLE_SPINNER;

        if (tipo == 0) { //DETERMINANDO SE É HORIZONTAL OU APENAS CARREGANDO
            estilo = ProgressDialog.STYLE_HORIZONTAL;
        } else if (tipo == 1) {
            estilo = ProgressDialog.STYLE_SPINNER;
        }

        this.progress = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
        this.progress.setProgressStyle(estilo);
        this.progress.setMessage("Espere enquanto carrega...");
        // Shown at once and not cancelable, so every caller must close it through checarFim or
        // desfazer.
        this.progress.setCancelable(false);
        this.progress.show();

    }

    public void setarTamanho(int tamanho) {
        this.progress.setMax(tamanho);
    }

    public void incrementar(int valor) {

        this.progress.incrementProgressBy(valor);

    }

    public boolean checarFim() {

        boolean retorno = false;

        // Dismisses only on exact equality, so set the size before incrementing up to it.
        if (this.progress.getProgress() == this.progress.getMax()) {

            this.progress.dismiss();
            retorno = true;
        }

        return retorno;
    }

    public void desfazer() {
        this.progress.dismiss();
    }

}
