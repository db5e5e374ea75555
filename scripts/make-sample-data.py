#!/usr/bin/env python3
"""Writes the app's small sample data into src/main/assets.

Standard library only. Run from anywhere:  python3 scripts/make-sample-data.py

Files written (the .jpg and .split files are gzip-compressed SQLite databases, which the
DB helpers in android/data/db gunzip into the app's databases directory):
  bible_pt_ra.jpg      Portuguese: bible, dicionario, cc, nc, hcc
  kjv_apocrypha.jpg    English (KJV, public domain): bible, dicionario, cc, nc, hcc
  apostolica.split     Portuguese: bible
  libplayservices.jpg  English: dicionario with each termo prefixed by three spaces
  introducao/PT/<code>.xml, introducao/EN/<code>.xml  book introductions

English verse texts are from the King James Version (public domain). The Portuguese verse
texts, hymns, dictionary entries and introductions were written for this sample and are not
taken from any published translation.

Every database holds table bible(capitulo INTEGER, _id INTEGER, livro TEXT, texto TEXT,
versiculo INTEGER) in that column order, because ExplorerFragment inserts into it by position.
Books with sample rows hold every chapter from 1 up to the book's last sample chapter, since the
reader takes the number of distinct chapters as the book's last chapter. Revelation holds all
22 chapters, so that next from Revelation 22 wraps to Genesis 1 as in the full text.

The output is deterministic: fixed rows in a fixed order, and gzip with mtime 0 and no name.
"""

import gzip
import os
import sqlite3
import tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ASSETS = os.path.join(ROOT, "src", "main", "assets")

# ---------------------------------------------------------------------------------------------
# Verses: (book code, chapter, verse, Portuguese text, English KJV text)
# Markup used by the reader: <n>...</n> a note, {~} a marker it drops, <J>...</J> words of Jesus.
# ---------------------------------------------------------------------------------------------

VERSES = [
    # Genesis 1-3
    ("01O", 1, 1, "No começo, Deus fez o céu e a terra.",
     "In the beginning God created the heaven and the earth."),
    ("01O", 1, 2, "A terra estava vazia e sem forma, e havia escuridão sobre as águas profundas. "
                  "O Espírito de Deus pairava<n>Ou: movia-se</n> sobre as águas.",
     "And the earth was without form, and void; and darkness was upon the face of the deep. "
     "And the Spirit of God moved<n>Or, hovered</n> upon the face of the waters."),
    ("01O", 1, 3, "Deus disse: \"Que haja luz.\" E a luz apareceu.",
     "And God said, Let there be light: and there was light."),
    ("01O", 1, 4, "Deus viu que a luz era boa e separou a luz da escuridão.",
     "And God saw the light, that it was good: and God divided the light from the darkness."),
    ("01O", 1, 5, "Deus chamou a luz de dia e a escuridão de noite. Veio a tarde e veio a manhã, "
                  "e esse foi o primeiro dia.",
     "And God called the light Day, and the darkness he called Night. And the evening and the "
     "morning were the first day."),
    ("01O", 1, 6, "Deus disse: \"Que haja um espaço no meio das águas, para separar umas águas "
                  "das outras.\"",
     "And God said, Let there be a firmament in the midst of the waters, and let it divide the "
     "waters from the waters."),
    ("01O", 2, 1, "Assim ficaram prontos o céu e a terra, com tudo o que há neles.",
     "Thus the heavens and the earth were finished, and all the host of them."),
    ("01O", 2, 2, "No sétimo dia Deus terminou a obra que tinha feito e descansou de todo o seu "
                  "trabalho.",
     "And on the seventh day God ended his work which he had made; and he rested on the seventh "
     "day from all his work which he had made."),
    ("01O", 2, 3, "Deus abençoou o sétimo dia e o separou como santo, porque nele descansou de "
                  "toda a obra da criação.",
     "And God blessed the seventh day, and sanctified it: because that in it he had rested from "
     "all his work which God created and made."),
    ("01O", 2, 4, "{~}Esta é a história da origem do céu e da terra, quando foram criados.",
     "{~}These are the generations of the heavens and of the earth when they were created, in "
     "the day that the LORD God made the earth and the heavens,"),
    ("01O", 2, 5, "Ainda não havia planta no campo, pois o Senhor Deus não tinha mandado chuva, "
                  "e não havia ninguém para cultivar a terra.",
     "And every plant of the field before it was in the earth, and every herb of the field "
     "before it grew: for the LORD God had not caused it to rain upon the earth, and there was "
     "not a man to till the ground."),
    ("01O", 3, 1, "A serpente era o mais esperto dos animais do campo. Ela perguntou à mulher: "
                  "\"Deus proibiu mesmo vocês de comer das árvores do jardim?\"",
     "Now the serpent was more subtil than any beast of the field which the LORD God had made. "
     "And he said unto the woman, Yea, hath God said, Ye shall not eat of every tree of the "
     "garden?"),
    ("01O", 3, 2, "A mulher respondeu: \"Podemos comer do fruto das árvores do jardim.\"",
     "And the woman said unto the serpent, We may eat of the fruit of the trees of the garden:"),
    ("01O", 3, 3, "\"Só da árvore que fica no meio do jardim Deus mandou não comer nem tocar, "
                  "para não morrermos.\"",
     "But of the fruit of the tree which is in the midst of the garden, God hath said, Ye shall "
     "not eat of it, neither shall ye touch it, lest ye die."),
    ("01O", 3, 4, "A serpente disse à mulher: \"Vocês não vão morrer.\"",
     "And the serpent said unto the woman, Ye shall not surely die:"),
    ("01O", 3, 5, "\"Deus sabe que, no dia em que comerem dele, seus olhos vão se abrir, e vocês "
                  "vão conhecer o bem e o mal.\"",
     "For God doth know that in the day ye eat thereof, then your eyes shall be opened, and ye "
     "shall be as gods, knowing good and evil."),

    # Malachi 1-4 (the book before Matthew)
    ("39O", 1, 1, "Mensagem do Senhor para Israel, entregue por meio de Malaquias.",
     "The burden of the word of the LORD to Israel by Malachi."),
    ("39O", 1, 2, "\"Eu amei vocês\", diz o Senhor. Mas vocês perguntam: \"Como nos amaste?\"",
     "I have loved you, saith the LORD. Yet ye say, Wherein hast thou loved us? Was not Esau "
     "Jacob's brother? saith the LORD: yet I loved Jacob,"),
    ("39O", 2, 1, "Agora, sacerdotes, esta ordem é para vocês.",
     "And now, O ye priests, this commandment is for you."),
    ("39O", 3, 1, "\"Vejam, eu envio o meu mensageiro, que vai preparar o caminho diante de "
                  "mim\", diz o Senhor dos Exércitos.",
     "Behold, I will send my messenger, and he shall prepare the way before me: and the Lord, "
     "whom ye seek, shall suddenly come to his temple, even the messenger of the covenant, whom "
     "ye delight in: behold, he shall come, saith the LORD of hosts."),
    ("39O", 4, 1, "\"Chega o dia que queima como um forno\", diz o Senhor dos Exércitos.",
     "For, behold, the day cometh, that shall burn as an oven; and all the proud, yea, and all "
     "that do wickedly, shall be stubble: and the day that cometh shall burn them up, saith the "
     "LORD of hosts, that it shall leave them neither root nor branch."),
    ("39O", 4, 2, "\"Mas para vocês que respeitam o meu nome nascerá o sol da justiça, "
                  "trazendo cura.\"",
     "But unto you that fear my name shall the Sun of righteousness arise with healing in his "
     "wings; and ye shall go forth, and grow up as calves of the stall."),
    ("39O", 4, 5, "\"Antes que chegue o grande dia do Senhor, eu enviarei a vocês o profeta "
                  "Elias.\"",
     "Behold, I will send you Elijah the prophet before the coming of the great and dreadful "
     "day of the LORD:"),
    ("39O", 4, 6, "\"Ele fará os pais voltarem aos filhos, e os filhos voltarem aos pais.\"",
     "And he shall turn the heart of the fathers to the children, and the heart of the children "
     "to their fathers, lest I come and smite the earth with a curse."),

    # Matthew 1-3
    ("40N", 1, 1, "Lista dos antepassados de Jesus Cristo, descendente de Davi e de Abraão.",
     "The book of the generation of Jesus Christ, the son of David, the son of Abraham."),
    ("40N", 1, 2, "Abraão foi pai de Isaque, Isaque foi pai de Jacó, e Jacó foi pai de Judá e "
                  "de seus irmãos.",
     "Abraham begat Isaac; and Isaac begat Jacob; and Jacob begat Judas and his brethren;"),
    ("40N", 1, 18, "O nascimento de Jesus Cristo foi assim. Maria, sua mãe, estava noiva de "
                   "José, e antes de se casarem ela ficou grávida pelo Espírito Santo.",
     "Now the birth of Jesus Christ was on this wise: When as his mother Mary was espoused to "
     "Joseph, before they came together, she was found with child of the Holy Ghost."),
    ("40N", 1, 21, "\"Ela terá um filho, e você lhe dará o nome de Jesus, porque ele salvará o "
                   "seu povo dos pecados.\"",
     "And she shall bring forth a son, and thou shalt call his name JESUS: for he shall save "
     "his people from their sins."),
    ("40N", 1, 23, "\"A virgem ficará grávida e terá um filho, que será chamado Emanuel\", "
                   "nome que quer dizer \"Deus conosco\".",
     "Behold, a virgin shall be with child, and shall bring forth a son, and they shall call "
     "his name Emmanuel, which being interpreted is, God with us."),
    ("40N", 2, 1, "Jesus nasceu em Belém da Judeia, no tempo do rei Herodes. Então chegaram a "
                  "Jerusalém uns sábios do Oriente.",
     "Now when Jesus was born in Bethlehem of Judaea in the days of Herod the king, behold, "
     "there came wise men from the east to Jerusalem,"),
    ("40N", 2, 2, "Eles perguntavam: \"Onde está o rei dos judeus que acaba de nascer? Vimos a "
                  "sua estrela e viemos adorá-lo.\"",
     "Saying, Where is he that is born King of the Jews? for we have seen his star in the east, "
     "and are come to worship him."),
    ("40N", 2, 10, "Quando viram a estrela, ficaram muito alegres.",
     "When they saw the star, they rejoiced with exceeding great joy."),
    ("40N", 2, 11, "Entraram na casa, viram o menino com Maria, sua mãe, e o adoraram. Depois "
                   "lhe deram presentes de ouro, incenso e mirra.",
     "And when they were come into the house, they saw the young child with Mary his mother, "
     "and fell down, and worshipped him: and when they had opened their treasures, they "
     "presented unto him gifts; gold, and frankincense, and myrrh."),
    ("40N", 3, 1, "Naqueles dias, João Batista começou a pregar no deserto da Judeia.",
     "In those days came John the Baptist, preaching in the wilderness of Judaea,"),
    ("40N", 3, 2, "Ele dizia: \"Mudem de vida, porque o Reino do Céu está perto.\"",
     "And saying, Repent ye: for the kingdom of heaven is at hand."),
    ("40N", 3, 13, "Jesus foi da Galileia até o rio Jordão para ser batizado por João.",
     "Then cometh Jesus from Galilee to Jordan unto John, to be baptized of him."),
    ("40N", 3, 14, "João não queria e disse: \"Eu é que preciso ser batizado por você, e você "
                   "vem a mim?\"",
     "But John forbad him, saying, I have need to be baptized of thee, and comest thou to me?"),
    ("40N", 3, 15, "Jesus respondeu: <J>\"Deixe assim por agora, pois convém que façamos tudo "
                   "o que é justo.\"</J> E João concordou.",
     "And Jesus answering said unto him, <J>Suffer it to be so now: for thus it becometh us to "
     "fulfil all righteousness.</J> Then he suffered him."),
    ("40N", 3, 16, "Depois de batizado, Jesus saiu da água. O céu se abriu, e ele viu o "
                   "Espírito de Deus descer como uma pomba sobre ele.",
     "And Jesus, when he was baptized, went up straightway out of the water: and, lo, the "
     "heavens were opened unto him, and he saw the Spirit of God descending like a dove, and "
     "lighting upon him:"),
    ("40N", 3, 17, "E uma voz do céu disse: \"Este é o meu Filho amado, e nele tenho alegria.\"",
     "And lo a voice from heaven, saying, This is my beloved Son, in whom I am well pleased."),
]

# Revelation 1-20: the first verse of each chapter, so the book holds all 22 chapters.
REVELATION_FIRST_VERSES = [
    ("Revelação de Jesus Cristo, que Deus lhe deu para mostrar aos seus servos o que deve "
     "acontecer em breve.",
     "The Revelation of Jesus Christ, which God gave unto him, to shew unto his servants things "
     "which must shortly come to pass; and he sent and signified it by his angel unto his "
     "servant John:"),
    ("Escreva ao anjo da igreja em Éfeso. Assim diz aquele que segura as sete estrelas na mão "
     "direita.",
     "Unto the angel of the church of Ephesus write; These things saith he that holdeth the "
     "seven stars in his right hand, who walketh in the midst of the seven golden candlesticks;"),
    ("Escreva ao anjo da igreja em Sardes. Eu conheço as suas obras.",
     "And unto the angel of the church in Sardis write; These things saith he that hath the "
     "seven Spirits of God, and the seven stars; I know thy works, that thou hast a name that "
     "thou livest, and art dead."),
    ("Depois disso olhei e vi uma porta aberta no céu.",
     "After this I looked, and, behold, a door was opened in heaven: and the first voice which "
     "I heard was as it were of a trumpet talking with me; which said, Come up hither, and I "
     "will shew thee things which must be hereafter."),
    ("Vi na mão direita daquele que estava sentado no trono um livro fechado com sete selos.",
     "And I saw in the right hand of him that sat on the throne a book written within and on "
     "the backside, sealed with seven seals."),
    ("Vi quando o Cordeiro abriu o primeiro dos sete selos.",
     "And I saw when the Lamb opened one of the seals, and I heard, as it were the noise of "
     "thunder, one of the four beasts saying, Come and see."),
    ("Depois disso vi quatro anjos de pé nos quatro cantos da terra, segurando os quatro "
     "ventos.",
     "And after these things I saw four angels standing on the four corners of the earth, "
     "holding the four winds of the earth, that the wind should not blow on the earth, nor on "
     "the sea, nor on any tree."),
    ("Quando o Cordeiro abriu o sétimo selo, houve silêncio no céu por cerca de meia hora.",
     "And when he had opened the seventh seal, there was silence in heaven about the space of "
     "half an hour."),
    ("O quinto anjo tocou a trombeta, e vi uma estrela que tinha caído do céu sobre a terra.",
     "And the fifth angel sounded, and I saw a star fall from heaven unto the earth: and to him "
     "was given the key of the bottomless pit."),
    ("Vi outro anjo forte descendo do céu, envolvido numa nuvem, com um arco-íris sobre a "
     "cabeça.",
     "And I saw another mighty angel come down from heaven, clothed with a cloud: and a rainbow "
     "was upon his head, and his face was as it were the sun, and his feet as pillars of fire:"),
    ("Recebi uma vara de medir e ouvi: \"Levante-se e meça o templo de Deus e o altar.\"",
     "And there was given me a reed like unto a rod: and the angel stood, saying, Rise, and "
     "measure the temple of God, and the altar, and them that worship therein."),
    ("Apareceu no céu um grande sinal, uma mulher vestida com o sol, com a lua debaixo dos pés.",
     "And there appeared a great wonder in heaven; a woman clothed with the sun, and the moon "
     "under her feet, and upon her head a crown of twelve stars:"),
    ("Vi um monstro saindo do mar, com dez chifres e sete cabeças.",
     "And I stood upon the sand of the sea, and saw a beast rise up out of the sea, having "
     "seven heads and ten horns, and upon his horns ten crowns, and upon his heads the name of "
     "blasphemy."),
    ("Olhei e vi o Cordeiro de pé no monte Sião.",
     "And I looked, and, lo, a Lamb stood on the mount Sion, and with him an hundred forty and "
     "four thousand, having his Father's name written in their foreheads."),
    ("Vi no céu outro sinal grande e admirável, sete anjos com as sete últimas pragas.",
     "And I saw another sign in heaven, great and marvellous, seven angels having the seven "
     "last plagues; for in them is filled up the wrath of God."),
    ("Ouvi uma voz forte que saía do templo e dizia aos sete anjos que derramassem as sete "
     "taças sobre a terra.",
     "And I heard a great voice out of the temple saying to the seven angels, Go your ways, and "
     "pour out the vials of the wrath of God upon the earth."),
    ("Um dos sete anjos que tinham as sete taças veio falar comigo.",
     "And there came one of the seven angels which had the seven vials, and talked with me, "
     "saying unto me, Come hither; I will shew unto thee the judgment of the great whore that "
     "sitteth upon many waters:"),
    ("Depois disso vi outro anjo descendo do céu, com grande autoridade, e a terra ficou "
     "iluminada com o seu brilho.",
     "And after these things I saw another angel come down from heaven, having great power; and "
     "the earth was lightened with his glory."),
    ("Depois disso ouvi no céu a voz de uma grande multidão, que dizia: \"Aleluia!\"",
     "And after these things I heard a great voice of much people in heaven, saying, Alleluia; "
     "Salvation, and glory, and honour, and power, unto the Lord our God:"),
    ("Vi um anjo descendo do céu com a chave do abismo e uma grande corrente na mão.",
     "And I saw an angel come down from heaven, having the key of the bottomless pit and a "
     "great chain in his hand."),
]

for _i, (_pt, _en) in enumerate(REVELATION_FIRST_VERSES):
    VERSES.append(("66N", _i + 1, 1, _pt, _en))

VERSES += [
    ("66N", 21, 1, "Vi um novo céu e uma nova terra, pois o primeiro céu e a primeira terra "
                   "tinham passado, e o mar já não existia.",
     "And I saw a new heaven and a new earth: for the first heaven and the first earth were "
     "passed away; and there was no more sea."),
    ("66N", 21, 2, "Vi a cidade santa, a nova Jerusalém, descendo do céu, de junto de Deus, "
                   "enfeitada como uma noiva para o seu noivo.",
     "And I John saw the holy city, new Jerusalem, coming down from God out of heaven, prepared "
     "as a bride adorned for her husband."),
    ("66N", 21, 3, "Ouvi uma voz forte que dizia: \"Agora Deus mora com as pessoas. Elas serão "
                   "o seu povo, e ele estará com elas.\"",
     "And I heard a great voice out of heaven saying, Behold, the tabernacle of God is with "
     "men, and he will dwell with them, and they shall be his people, and God himself shall be "
     "with them, and be their God."),
    ("66N", 21, 4, "\"Ele enxugará todas as lágrimas dos olhos delas. Não haverá mais morte, "
                   "nem tristeza, nem choro, nem dor.\"",
     "And God shall wipe away all tears from their eyes; and there shall be no more death, "
     "neither sorrow, nor crying, neither shall there be any more pain: for the former things "
     "are passed away."),
    ("66N", 21, 5, "Aquele que estava sentado no trono disse: \"Eu faço novas todas as "
                   "coisas.\"",
     "And he that sat upon the throne said, Behold, I make all things new. And he said unto me, "
     "Write: for these words are true and faithful."),
    ("66N", 21, 6, "\"Eu sou o Alfa e o Ômega, o Princípio e o Fim. A quem tiver sede darei de "
                   "graça da água da fonte da vida.\"",
     "And he said unto me, It is done. I am Alpha and Omega, the beginning and the end. I will "
     "give unto him that is athirst of the fountain of the water of life freely."),
    ("66N", 22, 1, "O anjo me mostrou o rio da água da vida, claro como cristal, que saía do "
                   "trono de Deus e do Cordeiro.",
     "And he shewed me a pure river of water of life, clear as crystal, proceeding out of the "
     "throne of God and of the Lamb."),
    ("66N", 22, 2, "Dos dois lados do rio estava a árvore da vida, que dá fruto todos os meses. "
                   "As suas folhas servem para curar as nações.",
     "In the midst of the street of it, and on either side of the river, was there the tree of "
     "life, which bare twelve manner of fruits, and yielded her fruit every month: and the "
     "leaves of the tree were for the healing of the nations."),
    ("66N", 22, 3, "Ali não haverá mais maldição. O trono de Deus e do Cordeiro estará na "
                   "cidade, e os seus servos o servirão.",
     "And there shall be no more curse: but the throne of God and of the Lamb shall be in it; "
     "and his servants shall serve him:"),
    ("66N", 22, 4, "Eles verão o seu rosto, e o nome dele estará na testa deles.",
     "And they shall see his face; and his name shall be in their foreheads."),
    ("66N", 22, 5, "Ali não haverá mais noite, nem precisarão de lâmpada ou de sol, porque o "
                   "Senhor Deus será a sua luz. E eles reinarão para sempre.",
     "And there shall be no night there; and they need no candle, neither light of the sun; "
     "for the Lord God giveth them light: and they shall reign for ever and ever."),
    ("66N", 22, 20, "Aquele que dá testemunho destas coisas diz: <J>\"Sim, venho em "
                    "breve!\"</J> Amém! Vem, Senhor Jesus!",
     "He which testifieth these things saith, <J>Surely I come quickly.</J> Amen. Even so, "
     "come, Lord Jesus."),
    ("66N", 22, 21, "Que a graça do Senhor Jesus esteja com todos. Amém.",
     "The grace of our Lord Jesus Christ be with you all. Amen."),
]

# ---------------------------------------------------------------------------------------------
# Hymns (written for this sample). Table name -> [(titulo, texto)], ids run '1', '2', ...
# ---------------------------------------------------------------------------------------------

HYMNS = {
    "cc": [
        ("Louvor da manhã",
         "1. Raia a manhã, o sol vem brilhar,\nJá desperta a terra para louvar;\n"
         "Canta, minha alma, com gratidão,\nPelo cuidado e pela proteção.\n\n"
         "Coro:\nGlória ao Senhor, glória sem fim,\nSua bondade cuida de mim.\n\n"
         "2. Cada caminho que vou seguir\nEle conhece antes de eu partir;\n"
         "Nada me falta em sua mão,\nEle é meu pão, minha canção."),
        ("Rocha firme",
         "1. Sobre a rocha firme quero estar\nQuando a tempestade vier soprar;\n"
         "Vento e chuva podem vir,\nMinha casa não vai cair.\n\n"
         "2. Toda areia passa e se vai,\nMas a palavra do Pai não cai;\n"
         "Nela firmo meu coração,\nNela encontro salvação."),
        ("Noite no campo",
         "1. Dorme o campo sob o luar,\nPastores velam sem descansar;\n"
         "Desce do céu a luz de Deus,\nCanta o anjo aos pastores seus.\n\n"
         "2. Nasce em Belém o Salvador,\nVinde adorar o Rei de amor;\n"
         "Paz sobre a terra, glória a Deus,\nCantam unidos terra e céus."),
    ],
    "nc": [
        ("Caminho estreito",
         "1. Há um caminho estreito e bom,\nQue leva ao lar do bom Pastor;\n"
         "Quem nele anda não tem temor,\nPois vai guiado pelo Senhor.\n\n"
         "2. Pedras e espinhos há no chão,\nMas sua luz me dá visão;\n"
         "Passo por passo vou seguir,\nAté ao lar eu conseguir."),
        ("Fonte de vida",
         "1. Vem beber da fonte da vida,\nÁgua clara que nunca tem fim;\n"
         "Toda sede será esquecida,\nQuem a prova não volta a sentir.\n\n"
         "Coro:\nVem, vem, a fonte é de graça,\nVem, vem, ninguém fica sem."),
        ("Até logo",
         "1. Vamos agora em paz sair,\nLevando a luz que recebemos;\n"
         "Deus nos proteja no porvir,\nAté que outra vez nos vejamos.\n\n"
         "2. Seja no lar ou no labor,\nSeu braço forte nos sustente;\n"
         "Vamos contentes no Senhor,\nServindo-o sempre alegremente."),
    ],
    "hcc": [
        ("Terra prometida",
         "1. Vou andando para a terra prometida,\nOnde o sol não vai se pôr jamais;\n"
         "Lá terei descanso para a minha vida,\nLá terei enfim a eterna paz.\n\n"
         "Coro:\nLá, sim, lá, junto ao Rei,\nPara sempre feliz estarei."),
        ("Vitória na fé",
         "1. Quando a luta for mais forte,\nE o caminho escurecer,\n"
         "Tenho em Cristo a minha sorte,\nNele eu hei de vencer.\n\n"
         "2. Não me deixa desamparado,\nSua mão me sustém;\n"
         "Vou seguindo confiado,\nPara a pátria do além."),
        ("Mãos que guiam",
         "1. Mãos que guiam, mãos que curam,\nMãos que abençoam o meu lar;\n"
         "Mãos de Cristo que seguram\nQuem está para afundar.\n\n"
         "2. Nessas mãos eu me confio,\nNelas quero descansar;\n"
         "Seja calma, seja rio,\nElas vão me amparar."),
    ],
}

# ---------------------------------------------------------------------------------------------
# Dictionaries (written for this sample). descricao ends with a reference "<abbr> <cap>:<ver>";
# DictionaryFragment reads the chapter and verse around the first colon, so no other colon
# comes before it.
# ---------------------------------------------------------------------------------------------

DICTIONARY_PT = [
    ("Abraão", "Patriarca do povo de Israel, pai de Isaque. Ver Mt 1:2"),
    ("Alfa e Ômega", "Primeira e última letras do alfabeto grego, título de Deus como princípio "
                     "e fim de todas as coisas. Ver Ap 21:6"),
    ("Belém", "Cidade da Judeia onde Jesus nasceu. Ver Mt 2:1"),
    ("Criação", "Obra de Deus ao fazer o céu e a terra. Ver Gn 1:1"),
    ("Elias", "Profeta que seria enviado antes do grande dia do Senhor. Ver Ml 4:5"),
    ("Emanuel", "Nome que quer dizer Deus conosco. Ver Mt 1:23"),
    ("Jerusalém", "Cidade santa. A nova Jerusalém desce do céu. Ver Ap 21:2"),
    ("Jordão", "Rio onde João batizava. Ver Mt 3:13"),
    ("Luz", "A primeira obra da criação. Ver Gn 1:3"),
    ("Sábado", "Sétimo dia, em que Deus descansou da obra da criação. Ver Gn 2:2"),
    ("Serpente", "O animal mais esperto do campo, que enganou a mulher no jardim. Ver Gn 3:1"),
]

DICTIONARY_EN = [
    ("Abraham", "Patriarch of the people of Israel, father of Isaac. See Matt 1:2"),
    ("Alpha and Omega", "First and last letters of the Greek alphabet, a title of God as the "
                        "beginning and the end. See Rev 21:6"),
    ("Bethlehem", "Town of Judaea where Jesus was born. See Matt 2:1"),
    ("Creation", "God's work in making the heaven and the earth. See Gen 1:1"),
    ("Elijah", "Prophet to be sent before the great day of the Lord. See Mal 4:5"),
    ("Emmanuel", "A name meaning God with us. See Matt 1:23"),
    ("Jerusalem", "The holy city. The new Jerusalem comes down from heaven. See Rev 21:2"),
    ("Jordan", "River where John baptized. See Matt 3:13"),
    ("Light", "The first work of creation. See Gen 1:3"),
    ("Sabbath", "The seventh day, on which God rested from his work. See Gen 2:2"),
    ("Serpent", "The most subtle beast of the field, which deceived the woman. See Gen 3:1"),
]

# ---------------------------------------------------------------------------------------------
# Book introductions (written for this sample). IntroducaoGeralActivity reads the text of
# autor, data, pchave, personagens, resumo; titulo + cap + ver make one passage link (cap must
# close before ver); item texts are gathered into the next fontes or curiosidades.
# ---------------------------------------------------------------------------------------------

INTROS = {
    "PT": {
        "01O": {
            "autor": "Tradicionalmente atribuído a Moisés",
            "data": "Data incerta",
            "pchave": "Gn 1:1",
            "personagens": "Adão, Eva, Noé, Abraão, Isaque, Jacó, José",
            "resumo": "O livro das origens conta a criação do mundo, o começo da humanidade e a "
                      "história dos patriarcas de Israel.",
            "passagens": [("A criação", 1, 1), ("O descanso do sétimo dia", 2, 2),
                          ("A serpente no jardim", 3, 1)],
            "fontes": ["Texto escrito para os dados de exemplo do aplicativo."],
            "curiosidades": ["É o primeiro livro da Bíblia.",
                             "Tem cinquenta capítulos."],
        },
        "39O": {
            "autor": "Malaquias",
            "data": "Depois da volta do exílio",
            "pchave": "Ml 3:1",
            "personagens": "Malaquias, os sacerdotes, o povo de Israel",
            "resumo": "O profeta chama o povo e os sacerdotes de volta à fidelidade e anuncia o "
                      "mensageiro que vai preparar o caminho do Senhor.",
            "passagens": [("O amor do Senhor por Israel", 1, 2), ("O mensageiro do Senhor", 3, 1),
                          ("O sol da justiça", 4, 2)],
            "fontes": ["Texto escrito para os dados de exemplo do aplicativo."],
            "curiosidades": ["É o último livro do Antigo Testamento.",
                             "Tem quatro capítulos."],
        },
        "40N": {
            "autor": "Tradicionalmente atribuído a Mateus",
            "data": "Primeiro século",
            "pchave": "Mt 1:21",
            "personagens": "Jesus, Maria, José, João Batista, Herodes",
            "resumo": "O evangelho apresenta Jesus como o Messias prometido, desde o seu "
                      "nascimento até o seu ministério.",
            "passagens": [("A genealogia de Jesus", 1, 1), ("A visita dos sábios", 2, 1),
                          ("O batismo de Jesus", 3, 13)],
            "fontes": ["Texto escrito para os dados de exemplo do aplicativo."],
            "curiosidades": ["É o primeiro livro do Novo Testamento.",
                             "Tem vinte e oito capítulos."],
        },
        "66N": {
            "autor": "Tradicionalmente atribuído a João",
            "data": "Fim do primeiro século",
            "pchave": "Ap 21:5",
            "personagens": "João, o Cordeiro, os sete anjos",
            "resumo": "O livro descreve em visões a vitória final de Deus e termina com o novo "
                      "céu e a nova terra.",
            "passagens": [("A revelação a João", 1, 1), ("O novo céu e a nova terra", 21, 1),
                          ("O rio da água da vida", 22, 1)],
            "fontes": ["Texto escrito para os dados de exemplo do aplicativo."],
            "curiosidades": ["É o último livro da Bíblia.",
                             "Tem vinte e dois capítulos."],
        },
    },
    "EN": {
        "01O": {
            "autor": "Traditionally attributed to Moses",
            "data": "Date uncertain",
            "pchave": "Gen 1:1",
            "personagens": "Adam, Eve, Noah, Abraham, Isaac, Jacob, Joseph",
            "resumo": "The book of beginnings tells of the creation of the world, the first "
                      "people and the patriarchs of Israel.",
            "passagens": [("The creation", 1, 1), ("The seventh day", 2, 2),
                          ("The serpent in the garden", 3, 1)],
            "fontes": ["Text written for the app's sample data."],
            "curiosidades": ["It is the first book of the Bible.",
                             "It has fifty chapters."],
        },
        "39O": {
            "autor": "Malachi",
            "data": "After the return from exile",
            "pchave": "Mal 3:1",
            "personagens": "Malachi, the priests, the people of Israel",
            "resumo": "The prophet calls the people and the priests back to faithfulness and "
                      "announces the messenger who will prepare the way of the Lord.",
            "passagens": [("The Lord's love for Israel", 1, 2), ("The messenger of the Lord", 3, 1),
                          ("The Sun of righteousness", 4, 2)],
            "fontes": ["Text written for the app's sample data."],
            "curiosidades": ["It is the last book of the Old Testament.",
                             "It has four chapters."],
        },
        "40N": {
            "autor": "Traditionally attributed to Matthew",
            "data": "First century",
            "pchave": "Matt 1:21",
            "personagens": "Jesus, Mary, Joseph, John the Baptist, Herod",
            "resumo": "The gospel presents Jesus as the promised Messiah, from his birth to his "
                      "ministry.",
            "passagens": [("The genealogy of Jesus", 1, 1), ("The wise men", 2, 1),
                          ("The baptism of Jesus", 3, 13)],
            "fontes": ["Text written for the app's sample data."],
            "curiosidades": ["It is the first book of the New Testament.",
                             "It has twenty-eight chapters."],
        },
        "66N": {
            "autor": "Traditionally attributed to John",
            "data": "Late first century",
            "pchave": "Rev 21:5",
            "personagens": "John, the Lamb, the seven angels",
            "resumo": "In visions the book tells of God's final victory and ends with a new "
                      "heaven and a new earth.",
            "passagens": [("The revelation to John", 1, 1), ("A new heaven and earth", 21, 1),
                          ("The river of the water of life", 22, 1)],
            "fontes": ["Text written for the app's sample data."],
            "curiosidades": ["It is the last book of the Bible.",
                             "It has twenty-two chapters."],
        },
    },
}


# ---------------------------------------------------------------------------------------------

def bible_rows(lang):
    """Rows (capitulo, _id, livro, texto, versiculo); _id rises in canonical order."""
    ordered = sorted(VERSES, key=lambda v: (v[0], v[1], v[2]))
    rows = []
    for n, (book, chapter, verse, pt, en) in enumerate(ordered, start=1):
        rows.append((chapter, n, book, pt if lang == "pt" else en, verse))
    return rows


def build_db(path, lang, bible=True, hymns=False, dictionary=None):
    if os.path.exists(path):
        os.remove(path)
    con = sqlite3.connect(path)
    cur = con.cursor()
    cur.execute("CREATE TABLE android_metadata (locale TEXT)")
    cur.execute("INSERT INTO android_metadata VALUES ('en_US')")
    if bible:
        cur.execute("CREATE TABLE bible (capitulo INTEGER, _id INTEGER, livro TEXT, texto TEXT, "
                    "versiculo INTEGER)")
        cur.executemany("INSERT INTO bible VALUES (?,?,?,?,?)", bible_rows(lang))
    if hymns:
        for table in ("cc", "nc", "hcc"):
            cur.execute("CREATE TABLE %s (id TEXT, titulo TEXT, texto TEXT)" % table)
            cur.executemany("INSERT INTO %s VALUES (?,?,?)" % table,
                            [(str(i), t, x) for i, (t, x) in enumerate(HYMNS[table], start=1)])
    if dictionary is not None:
        cur.execute("CREATE TABLE dicionario (termo TEXT, descricao TEXT)")
        cur.executemany("INSERT INTO dicionario VALUES (?,?)", dictionary)
    # SQLiteOpenHelper(version 1) then neither creates nor upgrades anything.
    cur.execute("PRAGMA user_version = 1")
    con.commit()
    con.execute("VACUUM")
    con.close()
    with open(path, "rb") as f:
        return f.read()


def write_gz(name, data):
    out = os.path.join(ASSETS, name)
    with open(out, "wb") as f:
        f.write(gzip.compress(data, compresslevel=9, mtime=0))
    return out


def esc(text):
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")


def intro_xml(d):
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<introducao>"]
    for tag in ("autor", "data", "pchave", "personagens", "resumo"):
        lines.append("    <%s>%s</%s>" % (tag, esc(d[tag]), tag))
    lines.append("    <passagens>")
    for title, chapter, verse in d["passagens"]:
        lines.append("        <passagem><titulo>%s</titulo><cap>%d</cap><ver>%d</ver></passagem>"
                     % (esc(title), chapter, verse))
    lines.append("    </passagens>")
    for tag in ("fontes", "curiosidades"):
        lines.append("    <%s>" % tag)
        for item in d[tag]:
            lines.append("        <item>%s</item>" % esc(item))
        lines.append("    </%s>" % tag)
    lines.append("</introducao>")
    return "\n".join(lines) + "\n"


def main():
    os.makedirs(ASSETS, exist_ok=True)
    made = []
    with tempfile.TemporaryDirectory() as tmp:
        db = os.path.join(tmp, "sample.db")
        made.append(write_gz("bible_pt_ra.jpg",
                             build_db(db, "pt", hymns=True, dictionary=DICTIONARY_PT)))
        made.append(write_gz("kjv_apocrypha.jpg",
                             build_db(db, "en", hymns=True, dictionary=DICTIONARY_EN)))
        made.append(write_gz("apostolica.split", build_db(db, "pt")))
        made.append(write_gz("libplayservices.jpg",
                             build_db(db, "en", bible=False,
                                      dictionary=[("   " + t, d) for t, d in DICTIONARY_EN])))
    for lang, books in sorted(INTROS.items()):
        folder = os.path.join(ASSETS, "introducao", lang)
        os.makedirs(folder, exist_ok=True)
        for code, d in sorted(books.items()):
            out = os.path.join(folder, code + ".xml")
            with open(out, "w", encoding="utf-8", newline="\n") as f:
                f.write(intro_xml(d))
            made.append(out)
    for path in made:
        print("%7d  %s" % (os.path.getsize(path), os.path.relpath(path, ROOT)))


if __name__ == "__main__":
    main()
