/*
 * Maps Parse error codes to Portuguese messages for the user. Each instance fills its own map in
 * the constructor, and getErro then only reads from it.
 */
package com.parse.radgram.util;

import java.util.HashMap;

public class ParseErros {

    /* Mensagens para os códigos de erro do Parse */
    private HashMap<Integer, String> erros = new HashMap<>();

    public ParseErros() {

        // The int keys are autoboxed to Integer. Putting a code that is already present would
        // replace its earlier message.
        this.erros.put(-1, "Erro com causa desconhecida .");
        this.erros.put(100, "Falha na conexão.");
        this.erros.put(101, "Erro ao se logar. Confirme usuário e senha");
        this.erros.put(102, "Query inválida.");
        this.erros.put(107, "Os valores estão duplicados.");
        this.erros.put(124, "Tempo excedido.");
        this.erros.put(142, "Erro de validação.");
        this.erros.put(200, "Usuário faltando.");
        this.erros.put(201, "Está faltando a senha.");
        this.erros.put(202, "Esse usuário já existe. Escolha outro nome.");
        this.erros.put(203, "Esse e-mail já está em uso.");
        this.erros.put(204, "Está faltando o Email.");
        this.erros.put(205, "Email não encontrado.");
        this.erros.put(208, "Essa conta já está atribuída para outro usuário.");
        this.erros.put(252, "Está faltando um nome para o usuário.");

    }

    /**
     * Returns null for any code not put in the constructor, for example 103.
     */
    public String getErro(int codErro) {
        return this.erros.get(codErro);
    }

}
