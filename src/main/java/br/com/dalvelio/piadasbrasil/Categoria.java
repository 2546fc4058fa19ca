package br.com.dalvelio.piadasbrasil;

/**
 * A joke category: its id, name, number of jokes and the lowest joke id, from which the jokes
 * of the category follow on contiguous ids.
 */
public class Categoria {
	private int id;
	private String nome;
	private int qtdPiadas;
	private int minPiadaId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public int getQtdPiadas() {
		return qtdPiadas;
	}

	public void setQtdPiadas(int qtdPiadas) {
		this.qtdPiadas = qtdPiadas;
	}

	public int getMinPiadaId() {
		return minPiadaId;
	}

	public void setMinPiadaId(int minPiadaId) {
		this.minPiadaId = minPiadaId;
	}
}
