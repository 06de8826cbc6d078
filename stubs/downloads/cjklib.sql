-- Sample of the cjklib.db dictionary database the app downloads: the tables and columns its
-- queries name (CedictDatabase), with a few real entries. Readings are numbered pinyin as in
-- CEDICT ("u:" is ü, tone 5 is neutral); translations are "/"-separated.
CREATE TABLE CEDICT (HeadwordTraditional TEXT, HeadwordSimplified TEXT, Reading TEXT, Translation TEXT);
CREATE TABLE CharacterPinyin (ChineseCharacter TEXT, Reading TEXT);
CREATE TABLE CharacterJyutping (ChineseCharacter TEXT, Reading TEXT);
CREATE TABLE CharacterKangxiRadical (ChineseCharacter TEXT, RadicalIndex INTEGER);
CREATE TABLE KangxiRadical (RadicalIndex INTEGER, Form TEXT, Type TEXT, Locale TEXT);
CREATE TABLE StrokeCount (ChineseCharacter TEXT, StrokeCount INTEGER);
CREATE TABLE CharacterDecomposition (ChineseCharacter TEXT, Decomposition TEXT);
CREATE TABLE Version (ReleaseDate TEXT);

INSERT INTO CEDICT VALUES
 ('一', '一', 'yi1', '/one/single/a (article)/as soon as/entire/whole/'),
 ('人', '人', 'ren2', '/person/people/CL:個|个[ge4],位[wei4]/'),
 ('中', '中', 'zhong1', '/within/among/in/middle/center/China/Chinese/'),
 ('中', '中', 'zhong4', '/to hit (the mark)/to be hit by/'),
 ('國', '国', 'guo2', '/country/nation/state/national/surname Guo/'),
 ('中國', '中国', 'Zhong1 guo2', '/China/'),
 ('中國人', '中国人', 'Zhong1 guo2 ren2', '/Chinese person/'),
 ('你', '你', 'ni3', '/you (informal, as opposed to courteous 您[nin2])/'),
 ('好', '好', 'hao3', '/good/well/proper/good to/easy to/very/so/'),
 ('好', '好', 'hao4', '/to be fond of/to have a tendency to/to be prone to/'),
 ('你好', '你好', 'ni3 hao3', '/hello/hi/'),
 ('好人', '好人', 'hao3 ren2', '/good person/'),
 ('媽', '妈', 'ma1', '/ma/mom/mother/'),
 ('媽媽', '妈妈', 'ma1 ma5', '/mama/mommy/mother/'),
 ('馬', '马', 'ma3', '/horse/surname Ma/'),
 ('馬上', '马上', 'ma3 shang4', '/at once/right away/immediately/'),
 ('女', '女', 'nu:3', '/female/woman/daughter/'),
 ('女人', '女人', 'nu:3 ren2', '/woman/');

INSERT INTO CharacterPinyin VALUES
 ('一', 'yi1'), ('人', 'ren2'), ('中', 'zhong1'), ('中', 'zhong4'), ('国', 'guo2'), ('國', 'guo2'),
 ('你', 'ni3'), ('好', 'hao3'), ('好', 'hao4'), ('妈', 'ma1'), ('媽', 'ma1'), ('马', 'ma3'),
 ('馬', 'ma3'), ('女', 'nu:3');

INSERT INTO CharacterJyutping VALUES
 ('一', 'jat1'), ('人', 'jan4'), ('中', 'zung1'), ('中', 'zung3'), ('国', 'gwok3'), ('國', 'gwok3'),
 ('你', 'nei5'), ('好', 'hou2'), ('好', 'hou3'), ('妈', 'maa1'), ('媽', 'maa1'), ('马', 'maa5'),
 ('馬', 'maa5'), ('女', 'neoi5');

INSERT INTO CharacterKangxiRadical VALUES
 ('一', 1), ('人', 9), ('中', 2), ('国', 31), ('國', 31), ('你', 9), ('好', 38), ('妈', 38),
 ('媽', 38), ('马', 187), ('馬', 187), ('女', 38);

-- Type R is the radical form, V a variant form; Locale lists where a form is used
-- (T traditional, C simplified Chinese, J, K, V).
INSERT INTO KangxiRadical VALUES
 (1, '一', 'R', 'TCJKV'), (2, '丨', 'R', 'TCJKV'), (9, '人', 'R', 'TCJKV'), (9, '亻', 'V', 'TCJKV'),
 (31, '囗', 'R', 'TCJKV'), (38, '女', 'R', 'TCJKV'), (187, '馬', 'R', 'TJKV'), (187, '马', 'R', 'C');

INSERT INTO StrokeCount VALUES
 ('一', 1), ('人', 2), ('中', 4), ('国', 8), ('國', 11), ('你', 7), ('好', 6), ('妈', 6), ('媽', 13),
 ('马', 3), ('馬', 10), ('女', 3);

-- Ideographic description sequences: the layout character (U+2FF0..U+2FFB) and the components.
INSERT INTO CharacterDecomposition VALUES
 ('中', '⿻口丨'), ('国', '⿴囗玉'), ('國', '⿴囗或'), ('你', '⿰亻尔'), ('好', '⿰女子'),
 ('妈', '⿰女马'), ('媽', '⿰女馬');

INSERT INTO Version VALUES ('2011-06-01');
