package br.com.dalvelio.piadasbrasil;

/**
 * One joke: its id, its category, its text and whether it is a favourite.
 */
public class Piada {
	private int id;
	private Categoria categoria;
	private String piada;
	private boolean favorito;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Categoria getCategoria() {
		return categoria;
	}

	public void setCategoria(Categoria categoria) {
		this.categoria = categoria;
	}

	public String getPiada() {
		return piada;
	}

	public void setPiada(String piada) {
		this.piada = piada;
	}

	public boolean isFavorito() {
		return favorito;
	}

	public void setFavorito(boolean favorito) {
		this.favorito = favorito;
	}
}
