package meinv3.game.ddz.logic;

/**
 * Kinds of hand a single play can be classified as.
 */
public enum CardStyle {
	Single, //单牌 一张
	Double, //对子
	MultiDouble, //双连 连对
	MultiSingle, //单连 顺子
	DoubleKing,//王炸 双王 
	Bomb,	//炸弹
	Triple,		//三张
	TripleAndOne, //三带一张
	TripleAndTwo,	//三带两张
	MultiTriple,	//连三张
	MultiTripleSwingSingle,//连三带(一张)
	MultiTripleSwingDouble,//连三带(两张)
	FourAndTwo, //四张带两张
	FourAndDouble //四张带俩对
}
