#!/usr/bin/env python3
"""Writes the sample content of the apostolica section: src/main/assets/apostolica.zip.

Standard library only. Run from anywhere:  python3 scripts/make-apostolica-sample.py

SubApostolicaActivity.installContent extracts the zip with ZipExtractor into
<filesDir>/unzipFolder/, so every entry starts with "files/" and the reading screens find:
  files/introducao/introducao.html           IntroducaoAPOActivity
  files/estudosapostolicos/<n>.html          EstudosInsideActivity, n = 1-based index in estudos_apostolicos
  files/ofertas/<n>.html                     OfertasInsideActivity, n = 1-based index in apo_ofertas
  files/personagens/<n>.html                 PersonagensInsideActivity, n = 1-based index in apo_personagens
  files/capitulos/<code>.html                IntroCapituloAPOActivity, one per sample book
  files/dicionario/dicionario.json           DicionarioMainActivity: [{termo, texto}] sorted by termo
  files/notas/<code>.json                    HomeFragment commentary: [{cap, veri, verf, texto}], all strings

The texts were written for this sample. Only file entries are written (no directory entries), so a
file comes before any entry of its folder, as in zips made by many tools.
The output is deterministic: fixed entries in a fixed order, with a fixed timestamp.
"""

import json
import os
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src", "main", "assets", "apostolica.zip")

# The sample books (the same as the sample bible in make-sample-data.py)
BOOKS = [("01O", "Gênesis"), ("39O", "Malaquias"), ("40N", "Mateus"), ("44N", "Atos"),
         ("66N", "Apocalipse")]

# The reading screens put white text in night mode by extending the "<style>" tag, so every page has one.
PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><style>body{font-family:sans-serif;line-height:1.5;margin:12px;}h1{font-size:1.4em;}</style></head>
<body><h1>%s</h1>
%s
</body></html>
"""


def page(title, paragraphs):
    return PAGE % (title, "\n".join("<p>%s</p>" % p for p in paragraphs))


INTRODUCAO = page("Introdução", [
    "Esta seção reúne materiais de apoio à leitura: estudos, ofertas, personagens, um pequeno "
    "dicionário e a introdução de cada livro.",
    "Os textos desta amostra foram escritos apenas para testar o aplicativo.",
])

# Same order as the arrays estudos_apostolicos, apo_ofertas and apo_personagens (res/values/arrays_apostolica.xml)
ESTUDOS = [
    ("A criação", ["Gênesis 1 mostra Deus criando tudo pela palavra.",
                   "Observe a ordem dos dias e o descanso no sétimo."]),
    ("A fidelidade de Deus", ["Malaquias lembra ao povo que Deus não muda.",
                              "O livro termina com a promessa de um mensageiro."]),
    ("Como estudar a Bíblia", ["Leia o texto inteiro antes de tirar conclusões.",
                               "Compare passagens e anote as perguntas que surgirem."]),
]
OFERTAS = [
    ("Os primeiros frutos", ["Em Gênesis, as ofertas de Caim e Abel mostram que Deus olha o coração."]),
    ("Os dízimos em Malaquias", ["Malaquias 3 convida o povo a trazer os dízimos ao depósito."]),
    ("A oferta dos magos", ["Em Mateus 2, os magos oferecem ouro, incenso e mirra ao menino."]),
]
PERSONAGENS = [
    ("Adão", ["O primeiro homem, formado do pó da terra em Gênesis 2."]),
    ("Malaquias", ["Profeta cujo nome quer dizer \"meu mensageiro\"."]),
    ("João", ["Discípulo que recebeu as visões do Apocalipse na ilha de Patmos."]),
]

CAPITULOS = {
    "01O": ["Gênesis conta o começo do mundo, da humanidade e do povo de Deus.",
            "Os capítulos 1 a 3 tratam da criação e da queda."],
    "39O": ["Malaquias é o último livro do Antigo Testamento.",
            "Em quatro capítulos, chama o povo de volta à fidelidade."],
    "40N": ["Mateus apresenta Jesus como o rei prometido.",
            "Os primeiros capítulos contam o nascimento e o início do ministério."],
    "44N": ["Atos conta o começo da igreja.",
            "Os capítulos 13 a 28 seguem as viagens de Paulo até Roma."],
    "66N": ["Apocalipse é o último livro da Bíblia.",
            "Em 22 capítulos, fala da vitória final de Cristo."],
}

DICIONARIO = [
    ("Abraão", "Patriarca chamado por Deus para deixar sua terra."),
    ("Altar", "Lugar onde se apresentavam ofertas a Deus."),
    ("Arca", "Barco construído por Noé; também o baú da aliança."),
    ("Babel", "Cidade onde as línguas foram confundidas."),
    ("Belém", "Cidade de Davi, onde Jesus nasceu."),
    ("Cordeiro", "Animal dos sacrifícios; título de Cristo no Apocalipse."),
    ("Davi", "Pastor que se tornou rei de Israel."),
    ("Galileia", "Região do norte de Israel onde Jesus ensinou."),
    ("Jerusalém", "Cidade do templo e capital de Israel."),
    ("Maná", "Alimento que Deus deu ao povo no deserto."),
    ("Nazaré", "Cidade onde Jesus cresceu."),
    ("Profeta", "Pessoa que fala ao povo em nome de Deus."),
    ("Sábado", "Sétimo dia, separado para o descanso."),
    ("Templo", "Casa de adoração construída em Jerusalém."),
]

# HomeFragment commentary: (chapter, first verse, last verse, text)
NOTAS = {
    "01O": [(1, 1, 2, "O texto começa com Deus, antes de qualquer outra coisa."),
            (2, 1, 3, "O sétimo dia marca o descanso de Deus.")],
    "39O": [(1, 1, 2, "Deus lembra o seu amor pelo povo."),
            (3, 10, 10, "O convite a trazer os dízimos vem com uma promessa.")],
    "40N": [(1, 1, 1, "A genealogia liga Jesus a Abraão e a Davi."),
            (2, 1, 2, "Os magos vêm do oriente seguindo a estrela.")],
    "44N": [(13, 1, 3, "A igreja de Antioquia envia Barnabé e Saulo."),
            (28, 14, 16, "Paulo chega a Roma.")],
    "66N": [(1, 1, 3, "O livro se apresenta como revelação de Jesus Cristo."),
            (22, 20, 21, "O livro termina com a promessa da volta de Jesus.")],
}


def entries():
    yield "files/introducao/introducao.html", INTRODUCAO
    for folder, items in (("estudosapostolicos", ESTUDOS), ("ofertas", OFERTAS), ("personagens", PERSONAGENS)):
        for n, (title, paragraphs) in enumerate(items, 1):
            yield "files/%s/%d.html" % (folder, n), page(title, paragraphs)
    for code, name in BOOKS:
        yield "files/capitulos/%s.html" % code, page(name, CAPITULOS[code])
    dicionario = [{"termo": t, "texto": x} for t, x in sorted(DICIONARIO)]
    yield "files/dicionario/dicionario.json", json.dumps(dicionario, ensure_ascii=False, indent=1)
    for code, _ in BOOKS:
        notas = [{"cap": str(c), "veri": str(a), "verf": str(b), "texto": t} for c, a, b, t in NOTAS[code]]
        yield "files/notas/%s.json" % code, json.dumps(notas, ensure_ascii=False, indent=1)


def main():
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    with zipfile.ZipFile(OUT, "w", zipfile.ZIP_DEFLATED) as z:
        for name, text in entries():
            info = zipfile.ZipInfo(name, date_time=(2020, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            info.external_attr = 0o644 << 16
            z.writestr(info, text.encode("utf-8"))
    print("%7d  %s" % (os.path.getsize(OUT), os.path.relpath(OUT, ROOT)))


if __name__ == "__main__":
    main()
