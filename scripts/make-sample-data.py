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
reader takes the number of distinct chapters as the book's last chapter, and every chapter holds
the verses from 1 up to its last sample verse, since the reader reads row i of a chapter as verse
i + 1. Revelation holds all 22 chapters, so that next from Revelation 22 wraps to Genesis 1 as in
the full text. Acts holds the verses that the journey map's stops point at.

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
    ("39O", 4, 3, "\"Vocês vão pisar os maus, que serão como cinza debaixo dos seus pés no dia em "
                  "que eu agir\", diz o Senhor dos Exércitos.",
     "And ye shall tread down the wicked; for they shall be ashes under the soles of your feet in "
     "the day that I shall do this, saith the LORD of hosts."),
    ("39O", 4, 4, "\"Lembrem-se da Lei do meu servo Moisés, que lhe dei no monte Horebe para todo o "
                  "povo de Israel.\"",
     "Remember ye the law of Moses my servant, which I commanded unto him in Horeb for all Israel, "
     "with the statutes and judgments."),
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
    ("40N", 1, 3, "Judá foi pai de Perez e Zerá, filhos de Tamar. Perez foi pai de Esrom, e Esrom "
                  "foi pai de Arão.",
     "And Judas begat Phares and Zara of Thamar; and Phares begat Esrom; and Esrom begat Aram;"),
    ("40N", 1, 4, "Arão foi pai de Aminadabe, Aminadabe foi pai de Naassom, e Naassom foi pai de "
                  "Salmom.",
     "And Aram begat Aminadab; and Aminadab begat Naasson; and Naasson begat Salmon;"),
    ("40N", 1, 5, "Salmom foi pai de Boaz, filho de Raabe. Boaz foi pai de Obede, filho de Rute, e "
                  "Obede foi pai de Jessé.",
     "And Salmon begat Booz of Rachab; and Booz begat Obed of Ruth; and Obed begat Jesse;"),
    ("40N", 1, 6, "Jessé foi pai do rei Davi. Davi foi pai de Salomão, cuja mãe tinha sido mulher "
                  "de Urias.",
     "And Jesse begat David the king; and David the king begat Solomon of her that had been the "
     "wife of Urias;"),
    ("40N", 1, 7, "Salomão foi pai de Roboão, Roboão foi pai de Abias, e Abias foi pai de Asa.",
     "And Solomon begat Roboam; and Roboam begat Abia; and Abia begat Asa;"),
    ("40N", 1, 8, "Asa foi pai de Josafá, Josafá foi pai de Jorão, e Jorão foi pai de Uzias.",
     "And Asa begat Josaphat; and Josaphat begat Joram; and Joram begat Ozias;"),
    ("40N", 1, 9, "Uzias foi pai de Jotão, Jotão foi pai de Acaz, e Acaz foi pai de Ezequias.",
     "And Ozias begat Joatham; and Joatham begat Achaz; and Achaz begat Ezekias;"),
    ("40N", 1, 10, "Ezequias foi pai de Manassés, Manassés foi pai de Amom, e Amom foi pai de "
                   "Josias.",
     "And Ezekias begat Manasses; and Manasses begat Amon; and Amon begat Josias;"),
    ("40N", 1, 11, "Josias foi pai de Jeconias e de seus irmãos, no tempo em que o povo foi levado "
                   "para a Babilônia.",
     "And Josias begat Jechonias and his brethren, about the time they were carried away to "
     "Babylon:"),
    ("40N", 1, 12, "Depois do exílio na Babilônia, Jeconias foi pai de Salatiel, e Salatiel foi pai "
                   "de Zorobabel.",
     "And after they were brought to Babylon, Jechonias begat Salathiel; and Salathiel begat "
     "Zorobabel;"),
    ("40N", 1, 13, "Zorobabel foi pai de Abiúde, Abiúde foi pai de Eliaquim, e Eliaquim foi pai de "
                   "Azor.",
     "And Zorobabel begat Abiud; and Abiud begat Eliakim; and Eliakim begat Azor;"),
    ("40N", 1, 14, "Azor foi pai de Sadoque, Sadoque foi pai de Aquim, e Aquim foi pai de Eliúde.",
     "And Azor begat Sadoc; and Sadoc begat Achim; and Achim begat Eliud;"),
    ("40N", 1, 15, "Eliúde foi pai de Eleazar, Eleazar foi pai de Matã, e Matã foi pai de Jacó.",
     "And Eliud begat Eleazar; and Eleazar begat Matthan; and Matthan begat Jacob;"),
    ("40N", 1, 16, "Jacó foi pai de José, marido de Maria, e dela nasceu Jesus, chamado Cristo.",
     "And Jacob begat Joseph the husband of Mary, of whom was born Jesus, who is called Christ."),
    ("40N", 1, 17, "Assim, de Abraão a Davi foram catorze gerações, de Davi até o exílio na "
                   "Babilônia, catorze, e do exílio até Cristo, catorze.",
     "So all the generations from Abraham to David are fourteen generations; and from David until "
     "the carrying away into Babylon are fourteen generations; and from the carrying away into "
     "Babylon unto Christ are fourteen generations."),
    ("40N", 1, 18, "O nascimento de Jesus Cristo foi assim. Maria, sua mãe, estava noiva de "
                   "José, e antes de se casarem ela ficou grávida pelo Espírito Santo.",
     "Now the birth of Jesus Christ was on this wise: When as his mother Mary was espoused to "
     "Joseph, before they came together, she was found with child of the Holy Ghost."),
    ("40N", 1, 19, "José, seu noivo, era um homem justo e não queria expô-la à vergonha; por isso "
                   "pensou em deixá-la em segredo.",
     "Then Joseph her husband, being a just man, and not willing to make her a publick example, "
     "was minded to put her away privily."),
    ("40N", 1, 20, "Enquanto pensava nisso, um anjo do Senhor lhe apareceu em sonho e disse: "
                   "\"José, descendente de Davi, não tenha medo de receber Maria como esposa, pois "
                   "o que nela foi gerado vem do Espírito Santo.\"",
     "But while he thought on these things, behold, the angel of the Lord appeared unto him in a "
     "dream, saying, Joseph, thou son of David, fear not to take unto thee Mary thy wife: for "
     "that which is conceived in her is of the Holy Ghost."),
    ("40N", 1, 21, "\"Ela terá um filho, e você lhe dará o nome de Jesus, porque ele salvará o "
                   "seu povo dos pecados.\"",
     "And she shall bring forth a son, and thou shalt call his name JESUS: for he shall save "
     "his people from their sins."),
    ("40N", 1, 22, "Tudo isso aconteceu para que se cumprisse o que o Senhor tinha dito por meio "
                   "do profeta:",
     "Now all this was done, that it might be fulfilled which was spoken of the Lord by the "
     "prophet, saying,"),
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
    ("40N", 2, 3, "Quando o rei Herodes soube disso, ficou preocupado, e toda a cidade de "
                  "Jerusalém também.",
     "When Herod the king had heard these things, he was troubled, and all Jerusalem with him."),
    ("40N", 2, 4, "Ele reuniu os chefes dos sacerdotes e os mestres da Lei e perguntou onde o "
                  "Messias deveria nascer.",
     "And when he had gathered all the chief priests and scribes of the people together, he "
     "demanded of them where Christ should be born."),
    ("40N", 2, 5, "Eles responderam: \"Em Belém da Judeia, pois assim escreveu o profeta:\"",
     "And they said unto him, In Bethlehem of Judaea: for thus it is written by the prophet,"),
    ("40N", 2, 6, "\"E você, Belém, na terra de Judá, não é a menor entre as cidades de Judá, pois "
                  "de você sairá o líder que vai guiar o meu povo Israel.\"",
     "And thou Bethlehem, in the land of Juda, art not the least among the princes of Juda: for "
     "out of thee shall come a Governor, that shall rule my people Israel."),
    ("40N", 2, 7, "Então Herodes chamou os sábios em segredo e perguntou quando exatamente a "
                  "estrela tinha aparecido.",
     "Then Herod, when he had privily called the wise men, enquired of them diligently what time "
     "the star appeared."),
    ("40N", 2, 8, "Depois os mandou a Belém e disse: \"Procurem bem o menino e, quando o "
                  "encontrarem, me avisem, para que eu também vá adorá-lo.\"",
     "And he sent them to Bethlehem, and said, Go and search diligently for the young child; and "
     "when ye have found him, bring me word again, that I may come and worship him also."),
    ("40N", 2, 9, "Depois de ouvir o rei, eles partiram. A estrela que tinham visto no Oriente ia "
                  "na frente deles, até parar sobre o lugar onde estava o menino.",
     "When they had heard the king, they departed; and, lo, the star, which they saw in the east, "
     "went before them, till it came and stood over where the young child was."),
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
    ("40N", 3, 3, "João é aquele de quem o profeta Isaías falou: \"Uma voz grita no deserto: "
                  "Preparem o caminho do Senhor, abram estradas retas para ele.\"",
     "For this is he that was spoken of by the prophet Esaias, saying, The voice of one crying in "
     "the wilderness, Prepare ye the way of the Lord, make his paths straight."),
    ("40N", 3, 4, "João usava roupa de pelo de camelo e um cinto de couro, e comia gafanhotos e "
                  "mel do mato.",
     "And the same John had his raiment of camel's hair, and a leathern girdle about his loins; "
     "and his meat was locusts and wild honey."),
    ("40N", 3, 5, "Gente de Jerusalém, de toda a Judeia e de toda a região do Jordão ia até ele.",
     "Then went out to him Jerusalem, and all Judaea, and all the region round about Jordan,"),
    ("40N", 3, 6, "Confessavam os seus pecados, e João os batizava no rio Jordão.",
     "And were baptized of him in Jordan, confessing their sins."),
    ("40N", 3, 7, "Quando viu muitos fariseus e saduceus chegando para o batismo, João disse: "
                  "\"Raça de cobras! Quem disse a vocês que podem fugir do castigo que vem aí?\"",
     "But when he saw many of the Pharisees and Sadducees come to his baptism, he said unto "
     "them, O generation of vipers, who hath warned you to flee from the wrath to come?"),
    ("40N", 3, 8, "\"Mostrem pelas suas ações que mudaram de vida.\"",
     "Bring forth therefore fruits meet for repentance:"),
    ("40N", 3, 9, "\"E não pensem que basta dizer que Abraão é o pai de vocês. Deus pode fazer "
                  "destas pedras filhos de Abraão.\"",
     "And think not to say within yourselves, We have Abraham to our father: for I say unto you, "
     "That God is able of these stones to raise up children unto Abraham."),
    ("40N", 3, 10, "\"O machado já está na raiz das árvores. Toda árvore que não dá bom fruto "
                   "será cortada e jogada no fogo.\"",
     "And now also the axe is laid unto the root of the trees: therefore every tree which "
     "bringeth not forth good fruit is hewn down, and cast into the fire."),
    ("40N", 3, 11, "\"Eu batizo vocês para mostrar que mudaram de vida, mas depois de mim vem "
                   "alguém mais poderoso do que eu, e não sou digno nem de carregar as sandálias "
                   "dele. Ele batizará vocês com o Espírito Santo e com fogo.\"",
     "I indeed baptize you with water unto repentance: but he that cometh after me is mightier "
     "than I, whose shoes I am not worthy to bear: he shall baptize you with the Holy Ghost, and "
     "with fire:"),
    ("40N", 3, 12, "\"Ele tem a pá na mão para limpar a eira. Vai guardar o trigo no celeiro, mas "
                   "vai queimar a palha num fogo que nunca se apaga.\"",
     "Whose fan is in his hand, and he will throughly purge his floor, and gather his wheat into "
     "the garner; but he will burn up the chaff with unquenchable fire."),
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

# Acts 1-28: the stops of Paul's journeys (R.array.Paulo1..Paulo4 in res/values/arrays_churches.xml)
# point at the verse of Acts that names each place. A chapter holds verses 1 up to its last stop's
# verse; the chapters without a stop hold their first verse only.
ACTS_CHAPTERS = {
    1: [("Caro Teófilo, no meu primeiro livro escrevi sobre tudo o que Jesus começou a fazer e a "
         "ensinar,",
         "The former treatise have I made, O Theophilus, of all that Jesus began both to do and "
         "teach,")],
    2: [("Quando chegou o dia de Pentecostes, todos estavam reunidos no mesmo lugar.",
         "And when the day of Pentecost was fully come, they were all with one accord in one "
         "place.")],
    3: [("Pedro e João subiam juntos ao templo às três da tarde, a hora da oração.",
         "Now Peter and John went up together into the temple at the hour of prayer, being the "
         "ninth hour.")],
    4: [("Enquanto falavam ao povo, chegaram os sacerdotes, o chefe da guarda do templo e os "
         "saduceus.",
         "And as they spake unto the people, the priests, and the captain of the temple, and the "
         "Sadducees, came upon them,")],
    5: [("Um homem chamado Ananias, com sua mulher, Safira, vendeu uma propriedade.",
         "But a certain man named Ananias, with Sapphira his wife, sold a possession,")],
    6: [("Naqueles dias, quando o número de discípulos crescia, os que falavam grego reclamaram "
         "dos que falavam hebraico, porque as suas viúvas eram esquecidas na distribuição diária.",
         "And in those days, when the number of the disciples was multiplied, there arose a "
         "murmuring of the Grecians against the Hebrews, because their widows were neglected in "
         "the daily ministration.")],
    7: [("O sumo sacerdote perguntou: \"É verdade o que dizem?\"",
         "Then said the high priest, Are these things so?")],
    8: [("Saulo aprovava a morte de Estêvão. Naquele dia começou uma grande perseguição contra a "
         "igreja em Jerusalém, e todos, menos os apóstolos, se espalharam pela Judeia e por "
         "Samaria.",
         "And Saul was consenting unto his death. And at that time there was a great persecution "
         "against the church which was at Jerusalem; and they were all scattered abroad "
         "throughout the regions of Judaea and Samaria, except the apostles.")],
    9: [("Saulo continuava ameaçando de morte os discípulos do Senhor. Ele foi ao sumo sacerdote",
         "And Saul, yet breathing out threatenings and slaughter against the disciples of the "
         "Lord, went unto the high priest,")],
    10: [("Em Cesareia morava um homem chamado Cornélio, oficial do batalhão chamado Italiano.",
          "There was a certain man in Caesarea called Cornelius, a centurion of the band called "
          "the Italian band,")],
    11: [("Os apóstolos e os irmãos da Judeia souberam que também os não judeus tinham recebido a "
          "palavra de Deus.",
          "And the apostles and brethren that were in Judaea heard that the Gentiles had also "
          "received the word of God.")],
    12: [("Nesse tempo, o rei Herodes começou a perseguir alguns da igreja.",
          "Now about that time Herod the king stretched forth his hands to vex certain of the "
          "church.")],
    13: [
        ("Na igreja de Antioquia havia profetas e mestres: Barnabé, Simeão, chamado Níger, Lúcio, "
         "de Cirene, Manaém, criado com Herodes, o governador, e Saulo.",
         "Now there were in the church that was at Antioch certain prophets and teachers; as "
         "Barnabas, and Simeon that was called Niger, and Lucius of Cyrene, and Manaen, which had "
         "been brought up with Herod the tetrarch, and Saul."),
        ("Enquanto adoravam o Senhor e jejuavam, o Espírito Santo disse: \"Separem para mim "
         "Barnabé e Saulo para o trabalho ao qual os chamei.\"",
         "As they ministered to the Lord, and fasted, the Holy Ghost said, Separate me Barnabas "
         "and Saul for the work whereunto I have called them."),
        ("Depois de jejuar e orar, puseram as mãos sobre eles e os enviaram.",
         "And when they had fasted and prayed, and laid their hands on them, they sent them "
         "away."),
        ("Enviados pelo Espírito Santo, desceram a Selêucia e dali navegaram para Chipre.",
         "So they, being sent forth by the Holy Ghost, departed unto Seleucia; and from thence "
         "they sailed to Cyprus."),
        ("Em Salamina anunciaram a palavra de Deus nas sinagogas dos judeus. João os ajudava.",
         "And when they were at Salamis, they preached the word of God in the synagogues of the "
         "Jews: and they had also John to their minister."),
        ("Atravessaram a ilha até Pafos, onde encontraram um judeu chamado Barjesus, feiticeiro e "
         "falso profeta.",
         "And when they had gone through the isle unto Paphos, they found a certain sorcerer, a "
         "false prophet, a Jew, whose name was Barjesus:"),
        ("Ele vivia com o governador, Sérgio Paulo, homem sensato, que chamou Barnabé e Saulo "
         "porque queria ouvir a palavra de Deus.",
         "Which was with the deputy of the country, Sergius Paulus, a prudent man; who called for "
         "Barnabas and Saul, and desired to hear the word of God."),
        ("Mas Elimas, o feiticeiro, se opunha a eles e tentava afastar o governador da fé.",
         "But Elymas the sorcerer (for so is his name by interpretation) withstood them, seeking "
         "to turn away the deputy from the faith."),
        ("Então Saulo, também chamado Paulo, cheio do Espírito Santo, olhou firme para ele",
         "Then Saul, (who also is called Paul,) filled with the Holy Ghost, set his eyes on him,"),
        ("e disse: \"Filho do diabo, cheio de engano e maldade, inimigo de todo o bem! Não vai "
         "parar de torcer os caminhos retos do Senhor?\"",
         "And said, O full of all subtilty and all mischief, thou child of the devil, thou enemy "
         "of all righteousness, wilt thou not cease to pervert the right ways of the Lord?"),
        ("\"Agora a mão do Senhor está contra você: ficará cego e não verá o sol por algum "
         "tempo.\" Logo caíram sobre ele névoa e trevas, e ele procurava quem o guiasse pela mão.",
         "And now, behold, the hand of the Lord is upon thee, and thou shalt be blind, not seeing "
         "the sun for a season. And immediately there fell on him a mist and a darkness; and he "
         "went about seeking some to lead him by the hand."),
        ("Vendo o que tinha acontecido, o governador creu, admirado com o ensino do Senhor.",
         "Then the deputy, when he saw what was done, believed, being astonished at the doctrine "
         "of the Lord."),
        ("Paulo e os companheiros partiram de Pafos e chegaram a Perge, na Panfília. Ali João os "
         "deixou e voltou para Jerusalém.",
         "Now when Paul and his company loosed from Paphos, they came to Perga in Pamphylia: and "
         "John departing from them returned to Jerusalem."),
        ("De Perge foram a Antioquia da Pisídia. No sábado entraram na sinagoga e se sentaram.",
         "But when they departed from Perga, they came to Antioch in Pisidia, and went into the "
         "synagogue on the sabbath day, and sat down."),
    ],
    14: [
        ("Em Icônio, Paulo e Barnabé entraram na sinagoga dos judeus e falaram de tal modo que "
         "muitos judeus e gregos creram.",
         "And it came to pass in Iconium, that they went both together into the synagogue of the "
         "Jews, and so spake, that a great multitude both of the Jews and also of the Greeks "
         "believed."),
        ("Mas os judeus que não creram agitaram os não judeus contra os irmãos.",
         "But the unbelieving Jews stirred up the Gentiles, and made their minds evil affected "
         "against the brethren."),
        ("Ficaram ali muito tempo, falando com coragem do Senhor, que confirmava a mensagem da sua "
         "graça com sinais e milagres.",
         "Long time therefore abode they speaking boldly in the Lord, which gave testimony unto "
         "the word of his grace, and granted signs and wonders to be done by their hands."),
        ("O povo da cidade se dividiu: uns ficaram com os judeus, outros com os apóstolos.",
         "But the multitude of the city was divided: and part held with the Jews, and part with "
         "the apostles."),
        ("Os não judeus e os judeus, com os seus chefes, resolveram maltratar e apedrejar os "
         "apóstolos.",
         "And when there was an assault made both of the Gentiles, and also of the Jews with "
         "their rulers, to use them despitefully, and to stone them,"),
        ("Sabendo disso, eles fugiram para Listra e Derbe, cidades da Licaônia, e para a região em "
         "volta,",
         "They were ware of it, and fled unto Lystra and Derbe, cities of Lycaonia, and unto the "
         "region that lieth round about:"),
        ("e ali anunciavam o evangelho.",
         "And there they preached the gospel."),
        ("Em Listra vivia um homem aleijado dos pés, que nunca tinha andado.",
         "And there sat a certain man at Lystra, impotent in his feet, being a cripple from his "
         "mother's womb, who never had walked:"),
        ("Ele ouvia Paulo falar. Paulo olhou firme para ele e viu que tinha fé para ser curado.",
         "The same heard Paul speak: who stedfastly beholding him, and perceiving that he had "
         "faith to be healed,"),
        ("Então disse em voz alta: \"Levante-se!\" O homem deu um salto e começou a andar.",
         "Said with a loud voice, Stand upright on thy feet. And he leaped and walked."),
        ("Vendo isso, o povo gritou na língua da Licaônia: \"Os deuses desceram até nós em forma "
         "de gente!\"",
         "And when the people saw what Paul had done, they lifted up their voices, saying in the "
         "speech of Lycaonia, The gods are come down to us in the likeness of men."),
        ("Chamavam Barnabé de Júpiter e Paulo de Mercúrio, porque era ele quem mais falava.",
         "And they called Barnabas, Jupiter; and Paul, Mercurius, because he was the chief "
         "speaker."),
        ("O sacerdote de Júpiter trouxe touros e enfeites de flores até as portas, para oferecer "
         "sacrifícios com o povo.",
         "Then the priest of Jupiter, which was before their city, brought oxen and garlands unto "
         "the gates, and would have done sacrifice with the people."),
        ("Quando souberam disso, Barnabé e Paulo rasgaram as roupas e correram para o meio do "
         "povo, gritando:",
         "Which when the apostles, Barnabas and Paul, heard of, they rent their clothes, and ran "
         "in among the people, crying out,"),
        ("\"Por que fazem isso? Somos gente como vocês. Viemos dizer que deixem essas coisas sem "
         "valor e se voltem para o Deus vivo, que fez o céu, a terra e o mar.\"",
         "And saying, Sirs, why do ye these things? We also are men of like passions with you, "
         "and preach unto you that ye should turn from these vanities unto the living God, which "
         "made heaven, and earth, and the sea, and all things that are therein:"),
        ("\"No passado ele deixou todos os povos seguirem os seus caminhos,\"",
         "Who in times past suffered all nations to walk in their own ways."),
        ("\"mas sempre mostrou quem é fazendo o bem: manda a chuva e as colheitas, e dá comida e "
         "alegria a vocês.\"",
         "Nevertheless he left not himself without witness, in that he did good, and gave us "
         "rain from heaven, and fruitful seasons, filling our hearts with food and gladness."),
        ("Mesmo assim, foi difícil impedir que o povo lhes oferecesse sacrifícios.",
         "And with these sayings scarce restrained they the people, that they had not done "
         "sacrifice unto them."),
        ("Então chegaram judeus de Antioquia e de Icônio e convenceram o povo. Apedrejaram Paulo e "
         "o arrastaram para fora da cidade, pensando que estava morto.",
         "And there came thither certain Jews from Antioch and Iconium, who persuaded the people, "
         "and, having stoned Paul, drew him out of the city, supposing he had been dead."),
        ("Mas, quando os discípulos o rodearam, ele se levantou e voltou à cidade. No dia seguinte "
         "partiu com Barnabé para Derbe.",
         "Howbeit, as the disciples stood round about him, he rose up, and came into the city: "
         "and the next day he departed with Barnabas to Derbe."),
        ("Anunciaram o evangelho naquela cidade e voltaram a Listra, a Icônio e a Antioquia,",
         "And when they had preached the gospel to that city, and had taught many, they returned "
         "again to Lystra, and to Iconium, and Antioch,"),
        ("animando os discípulos a continuar na fé: \"É preciso passar por muitas aflições para "
         "entrar no Reino de Deus.\"",
         "Confirming the souls of the disciples, and exhorting them to continue in the faith, and "
         "that we must through much tribulation enter into the kingdom of God."),
        ("Em cada igreja escolheram presbíteros e, orando e jejuando, os entregaram ao Senhor.",
         "And when they had ordained them elders in every church, and had prayed with fasting, "
         "they commended them to the Lord, on whom they believed."),
        ("Atravessaram a Pisídia e chegaram à Panfília.",
         "And after they had passed throughout Pisidia, they came to Pamphylia."),
        ("Depois de anunciar a palavra em Perge, desceram para Atália.",
         "And when they had preached the word in Perga, they went down into Attalia:"),
    ],
    15: [
        ("Alguns homens que vieram da Judeia ensinavam aos irmãos: \"Se não forem circuncidados "
         "como manda a Lei de Moisés, vocês não podem ser salvos.\"",
         "And certain men which came down from Judaea taught the brethren, and said, Except ye be "
         "circumcised after the manner of Moses, ye cannot be saved."),
        ("Paulo e Barnabé discutiram muito com eles, e ficou decidido que subiriam a Jerusalém com "
         "alguns outros para tratar da questão com os apóstolos e os presbíteros.",
         "When therefore Paul and Barnabas had no small dissension and disputation with them, "
         "they determined that Paul and Barnabas, and certain other of them, should go up to "
         "Jerusalem unto the apostles and elders about this question."),
        ("Passando pela Fenícia e por Samaria, contavam a conversão dos não judeus, e isso "
         "alegrava muito os irmãos.",
         "And being brought on their way by the church, they passed through Phenice and Samaria, "
         "declaring the conversion of the Gentiles: and they caused great joy unto all the "
         "brethren."),
        ("Em Jerusalém foram recebidos pela igreja, pelos apóstolos e pelos presbíteros, e "
         "contaram tudo o que Deus tinha feito por meio deles.",
         "And when they were come to Jerusalem, they were received of the church, and of the "
         "apostles and elders, and they declared all things that God had done with them."),
        ("Mas alguns fariseus que tinham crido disseram: \"É preciso circuncidá-los e mandar que "
         "guardem a Lei de Moisés.\"",
         "But there rose up certain of the sect of the Pharisees which believed, saying, That it "
         "was needful to circumcise them, and to command them to keep the law of Moses."),
        ("Os apóstolos e os presbíteros se reuniram para examinar o assunto.",
         "And the apostles and elders came together for to consider of this matter."),
        ("Depois de muita discussão, Pedro disse: \"Irmãos, vocês sabem que Deus me escolheu para "
         "que os não judeus ouvissem de mim o evangelho e cressem.\"",
         "And when there had been much disputing, Peter rose up, and said unto them, Men and "
         "brethren, ye know how that a good while ago God made choice among us, that the Gentiles "
         "by my mouth should hear the word of the gospel, and believe."),
        ("\"Deus, que conhece os corações, deu a eles o Espírito Santo, como deu a nós.\"",
         "And God, which knoweth the hearts, bare them witness, giving them the Holy Ghost, even "
         "as he did unto us;"),
        ("\"Ele não fez diferença entre nós e eles e purificou o coração deles pela fé.\"",
         "And put no difference between us and them, purifying their hearts by faith."),
        ("\"Por que pôr nos discípulos uma carga que nem nós nem os nossos pais conseguimos "
         "carregar?\"",
         "Now therefore why tempt ye God, to put a yoke upon the neck of the disciples, which "
         "neither our fathers nor we were able to bear?"),
        ("\"Cremos que somos salvos pela graça do Senhor Jesus, assim como eles.\"",
         "But we believe that through the grace of the Lord Jesus Christ we shall be saved, even "
         "as they."),
        ("Todos se calaram e ouviram Barnabé e Paulo contarem os sinais e milagres que Deus tinha "
         "feito entre os não judeus.",
         "Then all the multitude kept silence, and gave audience to Barnabas and Paul, declaring "
         "what miracles and wonders God had wrought among the Gentiles by them."),
        ("Quando terminaram, Tiago disse: \"Irmãos, escutem.\"",
         "And after they had held their peace, James answered, saying, Men and brethren, hearken "
         "unto me:"),
        ("\"Simão contou como Deus visitou os não judeus para tirar deles um povo para o seu "
         "nome.\"",
         "Simeon hath declared how God at the first did visit the Gentiles, to take out of them a "
         "people for his name."),
        ("\"Isso concorda com os profetas, como está escrito:\"",
         "And to this agree the words of the prophets; as it is written,"),
        ("\"Depois disso voltarei e reconstruirei a tenda caída de Davi, e a levantarei das "
         "ruínas,\"",
         "After this I will return, and will build again the tabernacle of David, which is fallen "
         "down; and I will build again the ruins thereof, and I will set it up:"),
        ("\"para que os outros povos busquem o Senhor, diz o Senhor, que faz estas coisas.\"",
         "That the residue of men might seek after the Lord, and all the Gentiles, upon whom my "
         "name is called, saith the Lord, who doeth all these things."),
        ("\"Deus conhece as suas obras desde o princípio do mundo.\"",
         "Known unto God are all his works from the beginning of the world."),
        ("\"Por isso penso que não devemos criar dificuldades para os não judeus que se voltam "
         "para Deus,\"",
         "Wherefore my sentence is, that we trouble not them, which from among the Gentiles are "
         "turned to God:"),
        ("\"mas escrever que evitem o que foi oferecido aos ídolos, a imoralidade, a carne de "
         "animais sufocados e o sangue.\"",
         "But that we write unto them, that they abstain from pollutions of idols, and from "
         "fornication, and from things strangled, and from blood."),
        ("\"Pois a Lei de Moisés é lida nas sinagogas de todas as cidades todos os sábados.\"",
         "For Moses of old time hath in every city them that preach him, being read in the "
         "synagogues every sabbath day."),
        ("Então os apóstolos e os presbíteros, com toda a igreja, resolveram enviar a Antioquia, "
         "com Paulo e Barnabé, Judas, chamado Barsabás, e Silas, líderes entre os irmãos.",
         "Then pleased it the apostles and elders, with the whole church, to send chosen men of "
         "their own company to Antioch with Paul and Barnabas; namely, Judas surnamed Barsabas, "
         "and Silas, chief men among the brethren:"),
        ("Por eles mandaram esta carta: \"Os apóstolos, os presbíteros e os irmãos, aos irmãos não "
         "judeus de Antioquia, da Síria e da Cilícia: saudações.\"",
         "And they wrote letters by them after this manner; The apostles and elders and brethren "
         "send greeting unto the brethren which are of the Gentiles in Antioch and Syria and "
         "Cilicia:"),
        ("\"Soubemos que alguns dos nossos, sem ordem nossa, perturbaram vocês com palavras.\"",
         "Forasmuch as we have heard, that certain which went out from us have troubled you with "
         "words, subverting your souls, saying, Ye must be circumcised, and keep the law: to whom "
         "we gave no such commandment:"),
        ("\"Por isso decidimos, de comum acordo, enviar a vocês alguns homens com os nossos "
         "queridos Barnabé e Paulo,\"",
         "It seemed good unto us, being assembled with one accord, to send chosen men unto you "
         "with our beloved Barnabas and Paul,"),
        ("\"que arriscaram a vida pelo nome do nosso Senhor Jesus Cristo.\"",
         "Men that have hazarded their lives for the name of our Lord Jesus Christ."),
        ("\"Enviamos Judas e Silas, que vão dizer o mesmo pessoalmente.\"",
         "We have sent therefore Judas and Silas, who shall also tell you the same things by "
         "mouth."),
        ("\"Pareceu bem ao Espírito Santo e a nós não pôr sobre vocês nenhuma carga além do "
         "necessário:\"",
         "For it seemed good to the Holy Ghost, and to us, to lay upon you no greater burden than "
         "these necessary things;"),
        ("\"evitem o que foi oferecido aos ídolos, o sangue, a carne de animais sufocados e a "
         "imoralidade. Farão bem em evitar essas coisas. Saudações.\"",
         "That ye abstain from meats offered to idols, and from blood, and from things strangled, "
         "and from fornication: from which if ye keep yourselves, ye shall do well. Fare ye "
         "well."),
        ("Eles se despediram e foram para Antioquia, onde reuniram a igreja e entregaram a carta.",
         "So when they were dismissed, they came to Antioch: and when they had gathered the "
         "multitude together, they delivered the epistle:"),
        ("Quando a leram, todos se alegraram com o ânimo que ela trazia.",
         "Which when they had read, they rejoiced for the consolation."),
        ("Judas e Silas, que também eram profetas, animaram e fortaleceram os irmãos com muitas "
         "palavras.",
         "And Judas and Silas, being prophets also themselves, exhorted the brethren with many "
         "words, and confirmed them."),
        ("Depois de algum tempo, os irmãos os despediram em paz.",
         "And after they had tarried there a space, they were let go in peace from the brethren "
         "unto the apostles."),
        ("Mas Silas resolveu ficar ali.",
         "Notwithstanding it pleased Silas to abide there still."),
        ("Paulo e Barnabé ficaram em Antioquia, ensinando e anunciando com muitos outros a palavra "
         "do Senhor.",
         "Paul also and Barnabas continued in Antioch, teaching and preaching the word of the "
         "Lord, with many others also."),
    ],
    16: [
        ("Paulo chegou a Derbe e a Listra. Ali vivia um discípulo chamado Timóteo, filho de uma "
         "judia que cria, mas de pai grego.",
         "Then came he to Derbe and Lystra: and, behold, a certain disciple was there, named "
         "Timotheus, the son of a certain woman, which was a Jewess, and believed; but his father "
         "was a Greek:"),
        ("Os irmãos de Listra e de Icônio falavam bem dele.",
         "Which was well reported of by the brethren that were at Lystra and Iconium."),
        ("Paulo quis levá-lo consigo e o circuncidou por causa dos judeus da região, que sabiam "
         "que o pai dele era grego.",
         "Him would Paul have to go forth with him; and took and circumcised him because of the "
         "Jews which were in those quarters: for they knew all that his father was a Greek."),
        ("Nas cidades por onde passavam, entregavam as decisões dos apóstolos e dos presbíteros "
         "de Jerusalém.",
         "And as they went through the cities, they delivered them the decrees for to keep, that "
         "were ordained of the apostles and elders which were at Jerusalem."),
        ("Assim as igrejas se firmavam na fé e cresciam a cada dia.",
         "And so were the churches established in the faith, and increased in number daily."),
        ("Atravessaram a Frígia e a Galácia, pois o Espírito Santo não os deixou anunciar a "
         "palavra na Ásia.",
         "Now when they had gone throughout Phrygia and the region of Galatia, and were forbidden "
         "of the Holy Ghost to preach the word in Asia,"),
        ("Perto da Mísia, tentaram ir para a Bitínia, mas o Espírito não permitiu.",
         "After they were come to Mysia, they assayed to go into Bithynia: but the Spirit "
         "suffered them not."),
        ("Então passaram pela Mísia e desceram a Trôade.",
         "And they passing by Mysia came down to Troas."),
        ("De noite Paulo teve uma visão: um macedônio lhe pedia: \"Venha à Macedônia e ajude-nos!\"",
         "And a vision appeared to Paul in the night; There stood a man of Macedonia, and prayed "
         "him, saying, Come over into Macedonia, and help us."),
        ("Depois da visão, procuramos logo ir para a Macedônia, certos de que Deus nos chamava "
         "para anunciar ali o evangelho.",
         "And after he had seen the vision, immediately we endeavoured to go into Macedonia, "
         "assuredly gathering that the Lord had called us for to preach the gospel unto them."),
        ("Partimos de Trôade direto para Samotrácia, e no dia seguinte fomos a Neápolis,",
         "Therefore loosing from Troas, we came with a straight course to Samothracia, and the "
         "next day to Neapolis;"),
        ("e dali a Filipos, colônia romana e a principal cidade daquela parte da Macedônia. Ali "
         "ficamos alguns dias.",
         "And from thence to Philippi, which is the chief city of that part of Macedonia, and a "
         "colony: and we were in that city abiding certain days."),
    ],
    17: [
        ("Passando por Anfípolis e Apolônia, chegaram a Tessalônica, onde havia uma sinagoga.",
         "Now when they had passed through Amphipolis and Apollonia, they came to Thessalonica, "
         "where was a synagogue of the Jews:"),
        ("Como de costume, Paulo foi à sinagoga e durante três sábados conversou com eles sobre as "
         "Escrituras,",
         "And Paul, as his manner was, went in unto them, and three sabbath days reasoned with "
         "them out of the scriptures,"),
        ("mostrando que o Messias tinha de sofrer e ressuscitar: \"Este Jesus que anuncio é o "
         "Messias.\"",
         "Opening and alleging, that Christ must needs have suffered, and risen again from the "
         "dead; and that this Jesus, whom I preach unto you, is Christ."),
        ("Alguns creram e se juntaram a Paulo e Silas, com muitos gregos e não poucas mulheres "
         "importantes.",
         "And some of them believed, and consorted with Paul and Silas; and of the devout Greeks a "
         "great multitude, and of the chief women not a few."),
        ("Mas os judeus que não creram, com inveja, juntaram uns desordeiros, agitaram a cidade e "
         "atacaram a casa de Jasom, procurando Paulo e Silas.",
         "But the Jews which believed not, moved with envy, took unto them certain lewd fellows "
         "of the baser sort, and gathered a company, and set all the city on an uproar, and "
         "assaulted the house of Jason, and sought to bring them out to the people."),
        ("Não os encontrando, arrastaram Jasom e alguns irmãos às autoridades, gritando: \"Esses "
         "que viraram o mundo de cabeça para baixo chegaram aqui,\"",
         "And when they found them not, they drew Jason and certain brethren unto the rulers of "
         "the city, crying, These that have turned the world upside down are come hither also;"),
        ("\"e Jasom os recebeu. Eles vão contra as leis de César, dizendo que há outro rei, "
         "Jesus.\"",
         "Whom Jason hath received: and these all do contrary to the decrees of Caesar, saying "
         "that there is another king, one Jesus."),
        ("Com isso agitaram o povo e as autoridades.",
         "And they troubled the people and the rulers of the city, when they heard these things."),
        ("As autoridades cobraram fiança de Jasom e dos outros e os soltaram.",
         "And when they had taken security of Jason, and of the other, they let them go."),
        ("Naquela mesma noite os irmãos enviaram Paulo e Silas a Bereia. Ao chegar, foram à "
         "sinagoga dos judeus.",
         "And the brethren immediately sent away Paul and Silas by night unto Berea: who coming "
         "thither went into the synagogue of the Jews."),
        ("Estes eram mais nobres que os de Tessalônica: receberam a mensagem com interesse e "
         "examinavam as Escrituras todos os dias.",
         "These were more noble than those in Thessalonica, in that they received the word with "
         "all readiness of mind, and searched the scriptures daily, whether those things were "
         "so."),
        ("Muitos deles creram, e também muitas mulheres gregas importantes e muitos homens.",
         "Therefore many of them believed; also of honourable women which were Greeks, and of "
         "men, not a few."),
        ("Mas os judeus de Tessalônica souberam que Paulo pregava em Bereia e foram até lá agitar "
         "o povo.",
         "But when the Jews of Thessalonica had knowledge that the word of God was preached of "
         "Paul at Berea, they came thither also, and stirred up the people."),
        ("Os irmãos logo mandaram Paulo para o litoral, mas Silas e Timóteo ficaram.",
         "And then immediately the brethren sent away Paul to go as it were to the sea: but Silas "
         "and Timotheus abode there still."),
        ("Os que acompanhavam Paulo o levaram até Atenas e voltaram com o pedido de que Silas e "
         "Timóteo fossem logo encontrá-lo.",
         "And they that conducted Paul brought him unto Athens: and receiving a commandment unto "
         "Silas and Timotheus for to come to him with all speed, they departed."),
    ],
    18: [
        ("Depois disso, Paulo saiu de Atenas e foi para Corinto.",
         "After these things Paul departed from Athens, and came to Corinth;"),
        ("Ali encontrou Áquila, judeu do Ponto, recém-chegado da Itália com sua mulher, Priscila, "
         "porque Cláudio tinha mandado todos os judeus saírem de Roma.",
         "And found a certain Jew named Aquila, born in Pontus, lately come from Italy, with his "
         "wife Priscilla; (because that Claudius had commanded all Jews to depart from Rome:) and "
         "came unto them."),
        ("Como eram do mesmo ofício, ficou e trabalhou com eles, pois faziam tendas.",
         "And because he was of the same craft, he abode with them, and wrought: for by their "
         "occupation they were tentmakers."),
        ("Todos os sábados falava na sinagoga e procurava convencer judeus e gregos.",
         "And he reasoned in the synagogue every sabbath, and persuaded the Jews and the Greeks."),
        ("Quando Silas e Timóteo chegaram da Macedônia, Paulo testemunhava aos judeus que Jesus "
         "era o Messias.",
         "And when Silas and Timotheus were come from Macedonia, Paul was pressed in the spirit, "
         "and testified to the Jews that Jesus was Christ."),
        ("Como se opunham a ele e o insultavam, sacudiu a roupa e disse: \"A culpa é de vocês. De "
         "agora em diante vou aos não judeus.\"",
         "And when they opposed themselves, and blasphemed, he shook his raiment, and said unto "
         "them, Your blood be upon your own heads; I am clean: from henceforth I will go unto the "
         "Gentiles."),
        ("Saiu dali e foi à casa de Justo, que adorava a Deus e morava ao lado da sinagoga.",
         "And he departed thence, and entered into a certain man's house, named Justus, one that "
         "worshipped God, whose house joined hard to the synagogue."),
        ("Crispo, chefe da sinagoga, creu no Senhor com toda a sua casa, e muitos coríntios creram "
         "e foram batizados.",
         "And Crispus, the chief ruler of the synagogue, believed on the Lord with all his house; "
         "and many of the Corinthians hearing believed, and were baptized."),
        ("De noite o Senhor disse a Paulo numa visão: \"Não tenha medo. Continue falando,\"",
         "Then spake the Lord to Paul in the night by a vision, Be not afraid, but speak, and "
         "hold not thy peace:"),
        ("\"pois estou com você, e ninguém lhe fará mal. Tenho muita gente nesta cidade.\"",
         "For I am with thee, and no man shall set on thee to hurt thee: for I have much people "
         "in this city."),
        ("Paulo ficou ali um ano e meio, ensinando a palavra de Deus.",
         "And he continued there a year and six months, teaching the word of God among them."),
        ("Quando Gálio era governador da Acaia, os judeus se levantaram contra Paulo e o levaram "
         "ao tribunal,",
         "And when Gallio was the deputy of Achaia, the Jews made insurrection with one accord "
         "against Paul, and brought him to the judgment seat,"),
        ("dizendo: \"Este homem ensina a adorar a Deus contra a Lei.\"",
         "Saying, This fellow persuadeth men to worship God contrary to the law."),
        ("Paulo ia falar, mas Gálio disse aos judeus: \"Se fosse um crime, seria justo eu ouvir "
         "vocês.\"",
         "And when Paul was now about to open his mouth, Gallio said unto the Jews, If it were a "
         "matter of wrong or wicked lewdness, O ye Jews, reason would that I should bear with "
         "you:"),
        ("\"Mas, se é questão de palavras, nomes e da lei de vocês, resolvam vocês mesmos.\"",
         "But if it be a question of words and names, and of your law, look ye to it; for I will "
         "be no judge of such matters."),
        ("E os mandou sair do tribunal.",
         "And he drave them from the judgment seat."),
        ("Então agarraram Sóstenes, chefe da sinagoga, e bateram nele diante do tribunal. Mas "
         "Gálio não se importou.",
         "Then all the Greeks took Sosthenes, the chief ruler of the synagogue, and beat him "
         "before the judgment seat. And Gallio cared for none of those things."),
        ("Paulo ficou ali ainda muitos dias. Depois se despediu e navegou para a Síria com "
         "Priscila e Áquila. Em Cencreia rapou a cabeça por causa de um voto.",
         "And Paul after this tarried there yet a good while, and then took his leave of the "
         "brethren, and sailed thence into Syria, and with him Priscilla and Aquila; having shorn "
         "his head in Cenchrea: for he had a vow."),
        ("Chegaram a Éfeso, onde Paulo os deixou. Ele foi à sinagoga e conversou com os judeus.",
         "And he came to Ephesus, and left them there: but he himself entered into the synagogue, "
         "and reasoned with the Jews."),
        ("Pediram que ficasse mais tempo, mas ele não quis.",
         "When they desired him to tarry longer time with them, he consented not;"),
        ("Ao se despedir, disse: \"Preciso passar a festa que vem em Jerusalém, mas voltarei, se "
         "Deus quiser.\" E partiu de Éfeso.",
         "But bade them farewell, saying, I must by all means keep this feast that cometh in "
         "Jerusalem: but I will return again unto you, if God will. And he sailed from Ephesus."),
        ("Desembarcou em Cesareia, subiu para saudar a igreja e desceu para Antioquia.",
         "And when he had landed at Caesarea, and gone up, and saluted the church, he went down "
         "to Antioch."),
        ("Depois de ficar ali algum tempo, partiu e percorreu a Galácia e a Frígia, fortalecendo "
         "todos os discípulos.",
         "And after he had spent some time there, he departed, and went over all the country of "
         "Galatia and Phrygia in order, strengthening all the disciples."),
    ],
    19: [("Enquanto Apolo estava em Corinto, Paulo atravessou as regiões altas e chegou a Éfeso, "
          "onde encontrou alguns discípulos.",
          "And it came to pass, that, while Apollos was at Corinth, Paul having passed through the "
          "upper coasts came to Ephesus: and finding certain disciples,")],
    20: [
        ("Quando o tumulto acabou, Paulo chamou os discípulos, despediu-se deles e partiu para a "
         "Macedônia.",
         "And after the uproar was ceased, Paul called unto him the disciples, and embraced them, "
         "and departed for to go into Macedonia."),
        ("Percorreu aquela região animando os irmãos e chegou à Grécia,",
         "And when he had gone over those parts, and had given them much exhortation, he came "
         "into Greece,"),
        ("onde ficou três meses. Como os judeus tramavam contra ele quando ia navegar para a "
         "Síria, resolveu voltar pela Macedônia.",
         "And there abode three months. And when the Jews laid wait for him, as he was about to "
         "sail into Syria, he purposed to return through Macedonia."),
        ("Foram com ele Sópatro, de Bereia; Aristarco e Segundo, de Tessalônica; Gaio, de Derbe; "
         "Timóteo; e Tíquico e Trófimo, da Ásia.",
         "And there accompanied him into Asia Sopater of Berea; and of the Thessalonians, "
         "Aristarchus and Secundus; and Gaius of Derbe, and Timotheus; and of Asia, Tychicus and "
         "Trophimus."),
        ("Eles foram na frente e nos esperaram em Trôade.",
         "These going before tarried for us at Troas."),
        ("Depois da festa dos pães sem fermento, navegamos de Filipos e em cinco dias os "
         "encontramos em Trôade, onde ficamos sete dias.",
         "And we sailed away from Philippi after the days of unleavened bread, and came unto them "
         "to Troas in five days; where we abode seven days."),
        ("No primeiro dia da semana, reunidos para partir o pão, Paulo falou aos irmãos até a "
         "meia-noite, pois ia partir no dia seguinte.",
         "And upon the first day of the week, when the disciples came together to break bread, "
         "Paul preached unto them, ready to depart on the morrow; and continued his speech until "
         "midnight."),
        ("Havia muitas lâmpadas na sala de cima onde estávamos reunidos.",
         "And there were many lights in the upper chamber, where they were gathered together."),
        ("Um jovem chamado Êutico, sentado na janela, pegou no sono enquanto Paulo falava, caiu "
         "do terceiro andar e foi levantado morto.",
         "And there sat in a window a certain young man named Eutychus, being fallen into a deep "
         "sleep: and as Paul was long preaching, he sunk down with sleep, and fell down from the "
         "third loft, and was taken up dead."),
        ("Paulo desceu, abraçou-o e disse: \"Não se assustem: ele está vivo.\"",
         "And Paul went down, and fell on him, and embracing him said, Trouble not yourselves; "
         "for his life is in him."),
        ("Depois subiu, partiu o pão, comeu e conversou até o amanhecer. Então partiu.",
         "When he therefore was come up again, and had broken bread, and eaten, and talked a long "
         "while, even till break of day, so he departed."),
        ("Levaram o jovem vivo, e todos ficaram muito consolados.",
         "And they brought the young man alive, and were not a little comforted."),
        ("Nós fomos antes ao navio e navegamos para Assôs, onde Paulo ia embarcar, pois ele quis "
         "ir a pé.",
         "And we went before to ship, and sailed unto Assos, there intending to take in Paul: for "
         "so had he appointed, minding himself to go afoot."),
        ("Em Assôs ele embarcou conosco, e fomos para Mitilene.",
         "And when he met with us at Assos, we took him in, and came to Mitylene."),
        ("Dali chegamos no dia seguinte diante de Quios, no outro a Samos, paramos em Trogílio e "
         "no dia seguinte chegamos a Mileto.",
         "And we sailed thence, and came the next day over against Chios; and the next day we "
         "arrived at Samos, and tarried at Trogyllium; and the next day we came to Miletus."),
    ],
    21: [
        ("Depois de nos separarmos deles, navegamos direto para Cós, no dia seguinte para Rodes e "
         "dali para Pátara.",
         "And it came to pass, that after we were gotten from them, and had launched, we came "
         "with a straight course unto Coos, and the day following unto Rhodes, and from thence "
         "unto Patara:"),
        ("Achamos um navio que ia para a Fenícia, embarcamos e partimos.",
         "And finding a ship sailing over unto Phenicia, we went aboard, and set forth."),
        ("Avistamos Chipre à esquerda, navegamos para a Síria e desembarcamos em Tiro, onde o "
         "navio ia descarregar.",
         "Now when we had discovered Cyprus, we left it on the left hand, and sailed into Syria, "
         "and landed at Tyre: for there the ship was to unlade her burden."),
        ("Achamos os discípulos e ficamos ali sete dias. Pelo Espírito diziam a Paulo que não "
         "subisse a Jerusalém.",
         "And finding disciples, we tarried there seven days: who said to Paul through the "
         "Spirit, that he should not go up to Jerusalem."),
        ("Passados esses dias, partimos. Todos, com mulheres e filhos, nos acompanharam até fora "
         "da cidade, e na praia nos ajoelhamos e oramos.",
         "And when we had accomplished those days, we departed and went our way; and they all "
         "brought us on our way, with wives and children, till we were out of the city: and we "
         "kneeled down on the shore, and prayed."),
        ("Depois das despedidas, embarcamos, e eles voltaram para casa.",
         "And when we had taken our leave one of another, we took ship; and they returned home "
         "again."),
        ("De Tiro fomos a Ptolemaida, saudamos os irmãos e ficamos um dia com eles.",
         "And when we had finished our course from Tyre, we came to Ptolemais, and saluted the "
         "brethren, and abode with them one day."),
        ("No dia seguinte chegamos a Cesareia e ficamos na casa de Filipe, o evangelista, um dos "
         "sete.",
         "And the next day we that were of Paul's company departed, and came unto Caesarea: and "
         "we entered into the house of Philip the evangelist, which was one of the seven; and "
         "abode with him."),
        ("Ele tinha quatro filhas solteiras que profetizavam.",
         "And the same man had four daughters, virgins, which did prophesy."),
        ("Estávamos ali havia muitos dias quando chegou da Judeia um profeta chamado Ágabo.",
         "And as we tarried there many days, there came down from Judaea a certain prophet, named "
         "Agabus."),
        ("Ele pegou o cinto de Paulo, amarrou os próprios pés e mãos e disse: \"Assim os judeus "
         "vão amarrar em Jerusalém o dono deste cinto e entregá-lo aos não judeus.\"",
         "And when he was come unto us, he took Paul's girdle, and bound his own hands and feet, "
         "and said, Thus saith the Holy Ghost, So shall the Jews at Jerusalem bind the man that "
         "owneth this girdle, and shall deliver him into the hands of the Gentiles."),
        ("Ouvindo isso, nós e os irmãos dali pedimos a Paulo que não subisse a Jerusalém.",
         "And when we heard these things, both we, and they of that place, besought him not to "
         "go up to Jerusalem."),
        ("Ele respondeu: \"Por que choram e me partem o coração? Estou pronto não só para ser "
         "preso, mas para morrer em Jerusalém pelo nome do Senhor Jesus.\"",
         "Then Paul answered, What mean ye to weep and to break mine heart? for I am ready not to "
         "be bound only, but also to die at Jerusalem for the name of the Lord Jesus."),
        ("Como não se deixava convencer, dissemos: \"Seja feita a vontade do Senhor.\"",
         "And when he would not be persuaded, we ceased, saying, The will of the Lord be done."),
        ("Depois disso, arrumamos a bagagem e subimos para Jerusalém.",
         "And after those days we took up our carriages, and went up to Jerusalem."),
        ("Alguns discípulos de Cesareia foram conosco e nos levaram a Mnasom, de Chipre, "
         "discípulo antigo, que nos hospedaria.",
         "There went with us also certain of the disciples of Caesarea, and brought with them one "
         "Mnason of Cyprus, an old disciple, with whom we should lodge."),
        ("Quando chegamos a Jerusalém, os irmãos nos receberam com alegria.",
         "And when we were come to Jerusalem, the brethren received us gladly."),
    ],
    22: [
        ("\"Irmãos e pais, ouçam agora a minha defesa.\"",
         "Men, brethren, and fathers, hear ye my defence which I make now unto you."),
        ("Quando o ouviram falar em hebraico, ficaram ainda mais calados. E Paulo disse:",
         "(And when they heard that he spake in the Hebrew tongue to them, they kept the more "
         "silence: and he saith,)"),
        ("\"Sou judeu, nascido em Tarso, na Cilícia, mas criado nesta cidade. Aprendi com "
         "Gamaliel a Lei dos nossos pais e era zeloso por Deus, como vocês hoje.\"",
         "I am verily a man which am a Jew, born in Tarsus, a city in Cilicia, yet brought up in "
         "this city at the feet of Gamaliel, and taught according to the perfect manner of the "
         "law of the fathers, and was zealous toward God, as ye all are this day."),
    ],
    23: [("Paulo olhou firme para o conselho e disse: \"Irmãos, até hoje vivi diante de Deus com "
          "a consciência limpa.\"",
          "And Paul, earnestly beholding the council, said, Men and brethren, I have lived in all "
          "good conscience before God until this day.")],
    24: [("Cinco dias depois, o sumo sacerdote Ananias desceu com alguns presbíteros e um orador "
          "chamado Tértulo, que acusaram Paulo diante do governador.",
          "And after five days Ananias the high priest descended with the elders, and with a "
          "certain orator named Tertullus, who informed the governor against Paul.")],
    25: [
        ("Três dias depois de chegar à província, Festo subiu de Cesareia a Jerusalém.",
         "Now when Festus was come into the province, after three days he ascended from Caesarea "
         "to Jerusalem."),
        ("Os chefes dos sacerdotes e os líderes dos judeus acusaram Paulo diante dele e lhe "
         "pediram",
         "Then the high priest and the chief of the Jews informed him against Paul, and besought "
         "him,"),
        ("o favor de mandá-lo a Jerusalém, pois queriam matá-lo no caminho.",
         "And desired favour against him, that he would send for him to Jerusalem, laying wait in "
         "the way to kill him."),
        ("Festo respondeu que Paulo ficaria preso em Cesareia e que ele mesmo voltaria para lá em "
         "breve.",
         "But Festus answered, that Paul should be kept at Caesarea, and that he himself would "
         "depart shortly thither."),
    ],
    26: [("Agripa disse a Paulo: \"Você pode falar em sua defesa.\" Então Paulo estendeu a mão e "
          "se defendeu:",
          "Then Agrippa said unto Paul, Thou art permitted to speak for thyself. Then Paul "
          "stretched forth the hand, and answered for himself:")],
    27: [
        ("Quando ficou decidido que navegaríamos para a Itália, Paulo e outros presos foram "
         "entregues a Júlio, oficial do batalhão Imperial.",
         "And when it was determined that we should sail into Italy, they delivered Paul and "
         "certain other prisoners unto one named Julius, a centurion of Augustus' band."),
        ("Embarcamos num navio de Adramítio que ia pelos portos da Ásia. Aristarco, macedônio de "
         "Tessalônica, estava conosco.",
         "And entering into a ship of Adramyttium, we launched, meaning to sail by the coasts of "
         "Asia; one Aristarchus, a Macedonian of Thessalonica, being with us."),
        ("No dia seguinte chegamos a Sidom. Júlio tratou Paulo com bondade e deixou que ele "
         "visitasse os amigos.",
         "And the next day we touched at Sidon. And Julius courteously entreated Paul, and gave "
         "him liberty to go unto his friends to refresh himself."),
        ("Dali navegamos ao abrigo de Chipre, porque os ventos eram contrários.",
         "And when we had launched from thence, we sailed under Cyprus, because the winds were "
         "contrary."),
        ("Atravessamos o mar da Cilícia e da Panfília e chegamos a Mirra, na Lícia.",
         "And when we had sailed over the sea of Cilicia and Pamphylia, we came to Myra, a city "
         "of Lycia."),
        ("Ali o oficial achou um navio de Alexandria que ia para a Itália e nos pôs nele.",
         "And there the centurion found a ship of Alexandria sailing into Italy; and he put us "
         "therein."),
        ("Navegamos devagar muitos dias e chegamos com dificuldade diante de Cnido. Como o vento "
         "não ajudava, passamos ao abrigo de Creta, perto de Salmona.",
         "And when we had sailed slowly many days, and scarce were come over against Cnidus, the "
         "wind not suffering us, we sailed under Crete, over against Salmone;"),
        ("Costeando com dificuldade, chegamos a um lugar chamado Bons Portos, perto da cidade de "
         "Laseia.",
         "And, hardly passing it, came unto a place which is called The fair havens; nigh "
         "whereunto was the city of Lasea."),
    ],
    28: [
        ("Depois de salvos, soubemos que a ilha se chamava Malta.",
         "And when they were escaped, then they knew that the island was called Melita."),
        ("Os moradores nos trataram com muita bondade: acenderam uma fogueira e nos receberam, "
         "pois chovia e fazia frio.",
         "And the barbarous people shewed us no little kindness: for they kindled a fire, and "
         "received us every one, because of the present rain, and because of the cold."),
        ("Paulo juntou gravetos e, ao pô-los no fogo, uma cobra fugiu do calor e se prendeu na "
         "mão dele.",
         "And when Paul had gathered a bundle of sticks, and laid them on the fire, there came a "
         "viper out of the heat, and fastened on his hand."),
        ("Vendo a cobra pendurada na mão dele, os moradores disseram: \"Este homem deve ser um "
         "assassino. Escapou do mar, mas a justiça não o deixa viver.\"",
         "And when the barbarians saw the venomous beast hang on his hand, they said among "
         "themselves, No doubt this man is a murderer, whom, though he hath escaped the sea, yet "
         "vengeance suffereth not to live."),
        ("Mas Paulo sacudiu a cobra no fogo e não sofreu mal nenhum.",
         "And he shook off the beast into the fire, and felt no harm."),
        ("Esperavam que ele inchasse ou caísse morto. Depois de esperar muito sem ver nada, "
         "mudaram de ideia e disseram que ele era um deus.",
         "Howbeit they looked when he should have swollen, or fallen down dead suddenly: but "
         "after they had looked a great while, and saw no harm come to him, they changed their "
         "minds, and said that he was a god."),
        ("Perto dali havia terras de Públio, o chefe da ilha, que nos hospedou com bondade três "
         "dias.",
         "In the same quarters were possessions of the chief man of the island, whose name was "
         "Publius; who received us, and lodged us three days courteously."),
        ("O pai de Públio estava de cama, com febre e disenteria. Paulo orou, pôs as mãos sobre "
         "ele e o curou.",
         "And it came to pass, that the father of Publius lay sick of a fever and of a bloody "
         "flux: to whom Paul entered in, and prayed, and laid his hands on him, and healed him."),
        ("Depois disso, os outros doentes da ilha vinham e eram curados.",
         "So when this was done, others also, which had diseases in the island, came, and were "
         "healed:"),
        ("Eles nos honraram muito e, quando partimos, nos deram o que era preciso.",
         "Who also honoured us with many honours; and when we departed, they laded us with such "
         "things as were necessary."),
        ("Três meses depois, partimos num navio de Alexandria que tinha passado o inverno na "
         "ilha, com o emblema de Castor e Pólux.",
         "And after three months we departed in a ship of Alexandria, which had wintered in the "
         "isle, whose sign was Castor and Pollux."),
        ("Chegamos a Siracusa e ficamos ali três dias.",
         "And landing at Syracuse, we tarried there three days."),
        ("Dali contornamos a costa e chegamos a Régio. Um dia depois soprou o vento sul, e no "
         "outro dia chegamos a Putéoli,",
         "And from thence we fetched a compass, and came to Rhegium: and after one day the south "
         "wind blew, and we came the next day to Puteoli:"),
        ("onde achamos irmãos que nos pediram para ficar sete dias. E assim fomos para Roma.",
         "Where we found brethren, and were desired to tarry with them seven days: and so we went "
         "toward Rome."),
        ("Os irmãos de lá, sabendo de nós, vieram ao nosso encontro até a Praça de Ápio e as Três "
         "Vendas. Ao vê-los, Paulo agradeceu a Deus e se animou.",
         "And from thence, when the brethren heard of us, they came as far as Appii forum, and The "
         "three taverns: whom when Paul saw, he thanked God, and took courage."),
        ("Quando chegamos a Roma, o oficial entregou os presos ao comandante da guarda, mas Paulo "
         "pôde morar sozinho, com um soldado que o vigiava.",
         "And when we came to Rome, the centurion delivered the prisoners to the captain of the "
         "guard: but Paul was suffered to dwell by himself with a soldier that kept him."),
    ],
}

for _c, _verses in sorted(ACTS_CHAPTERS.items()):
    for _v, (_pt, _en) in enumerate(_verses, start=1):
        VERSES.append(("44N", _c, _v, _pt, _en))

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
    ("66N", 22, 6, "O anjo me disse: \"Estas palavras são verdadeiras e merecem confiança. O "
                   "Senhor, o Deus dos profetas, enviou o seu anjo para mostrar aos seus servos o "
                   "que deve acontecer em breve.\"",
     "And he said unto me, These sayings are faithful and true: and the Lord God of the holy "
     "prophets sent his angel to shew unto his servants the things which must shortly be done."),
    ("66N", 22, 7, "<J>\"Vejam, venho em breve! Feliz quem guarda as palavras da profecia deste "
                   "livro.\"</J>",
     "<J>Behold, I come quickly: blessed is he that keepeth the sayings of the prophecy of this "
     "book.</J>"),
    ("66N", 22, 8, "Eu, João, ouvi e vi estas coisas. Depois de ouvir e ver, caí aos pés do anjo "
                   "que as mostrava a mim, para adorá-lo.",
     "And I John saw these things, and heard them. And when I had heard and seen, I fell down to "
     "worship before the feet of the angel which shewed me these things."),
    ("66N", 22, 9, "Mas ele me disse: \"Não faça isso! Sou servo como você, como os seus irmãos, "
                   "os profetas, e como os que guardam as palavras deste livro. Adore a Deus.\"",
     "Then saith he unto me, See thou do it not: for I am thy fellowservant, and of thy brethren "
     "the prophets, and of them which keep the sayings of this book: worship God."),
    ("66N", 22, 10, "E disse ainda: \"Não guarde em segredo as palavras da profecia deste livro, "
                    "pois o tempo está perto.\"",
     "And he saith unto me, Seal not the sayings of the prophecy of this book: for the time is at "
     "hand."),
    ("66N", 22, 11, "\"Quem é injusto continue injusto, e quem é impuro continue impuro. Quem é "
                    "justo continue justo, e quem é santo continue santo.\"",
     "He that is unjust, let him be unjust still: and he which is filthy, let him be filthy "
     "still: and he that is righteous, let him be righteous still: and he that is holy, let him "
     "be holy still."),
    ("66N", 22, 12, "<J>\"Vejam, venho em breve, e trago a recompensa, para dar a cada um conforme "
                    "o que fez.\"</J>",
     "<J>And, behold, I come quickly; and my reward is with me, to give every man according as "
     "his work shall be.</J>"),
    ("66N", 22, 13, "<J>\"Eu sou o Alfa e o Ômega, o Primeiro e o Último, o Princípio e o "
                    "Fim.\"</J>",
     "<J>I am Alpha and Omega, the beginning and the end, the first and the last.</J>"),
    ("66N", 22, 14, "Felizes os que obedecem aos mandamentos dele: terão direito à árvore da vida "
                    "e entrarão na cidade pelas portas.",
     "Blessed are they that do his commandments, that they may have right to the tree of life, "
     "and may enter in through the gates into the city."),
    ("66N", 22, 15, "Fora ficam os cães, os feiticeiros, os imorais, os assassinos, os idólatras e "
                    "todos os que amam e praticam a mentira.",
     "For without are dogs, and sorcerers, and whoremongers, and murderers, and idolaters, and "
     "whosoever loveth and maketh a lie."),
    ("66N", 22, 16, "<J>\"Eu, Jesus, enviei o meu anjo para dar a vocês este testemunho nas "
                    "igrejas. Eu sou a raiz e o descendente de Davi, a brilhante estrela da "
                    "manhã.\"</J>",
     "<J>I Jesus have sent mine angel to testify unto you these things in the churches. I am the "
     "root and the offspring of David, and the bright and morning star.</J>"),
    ("66N", 22, 17, "O Espírito e a noiva dizem: \"Vem!\" Quem ouve diga: \"Vem!\" Quem tem sede "
                    "venha, e quem quiser receba de graça a água da vida.",
     "And the Spirit and the bride say, Come. And let him that heareth say, Come. And let him "
     "that is athirst come. And whosoever will, let him take the water of life freely."),
    ("66N", 22, 18, "Aviso a todos os que ouvem as palavras da profecia deste livro: se alguém "
                    "lhes acrescentar alguma coisa, Deus lhe acrescentará as pragas descritas "
                    "neste livro.",
     "For I testify unto every man that heareth the words of the prophecy of this book, If any "
     "man shall add unto these things, God shall add unto him the plagues that are written in "
     "this book:"),
    ("66N", 22, 19, "E se alguém tirar alguma palavra do livro desta profecia, Deus lhe tirará a "
                    "sua parte no livro da vida e na cidade santa, descritos neste livro.",
     "And if any man shall take away from the words of the book of this prophecy, God shall take "
     "away his part out of the book of life, and out of the holy city, and from the things which "
     "are written in this book."),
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
        "44N": {
            "autor": "Tradicionalmente atribuído a Lucas",
            "data": "Primeiro século",
            "pchave": "At 13:2",
            "personagens": "Pedro, Paulo, Barnabé, Silas, Timóteo",
            "resumo": "O livro conta o começo da igreja e as viagens de Paulo, que levaram o "
                      "evangelho de Jerusalém até Roma.",
            "passagens": [("Barnabé e Saulo enviados", 13, 2), ("O chamado da Macedônia", 16, 9),
                          ("Paulo chega a Roma", 28, 16)],
            "fontes": ["Texto escrito para os dados de exemplo do aplicativo."],
            "curiosidades": ["É o quinto livro do Novo Testamento.",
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
        "44N": {
            "autor": "Traditionally attributed to Luke",
            "data": "First century",
            "pchave": "Acts 13:2",
            "personagens": "Peter, Paul, Barnabas, Silas, Timothy",
            "resumo": "The book tells of the first years of the church and of Paul's journeys, "
                      "which took the gospel from Jerusalem to Rome.",
            "passagens": [("Barnabas and Saul sent out", 13, 2), ("The call to Macedonia", 16, 9),
                          ("Paul comes to Rome", 28, 16)],
            "fontes": ["Text written for the app's sample data."],
            "curiosidades": ["It is the fifth book of the New Testament.",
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
