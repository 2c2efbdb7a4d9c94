/*
 * Turns the integer result codes this package receives into two-digit result strings and,
 * separately, into Korean description text. Three parallel tables hold the same set of codes: a
 * string-keyed map filled once when the class loads, an if-else chain in convResultKT2KB that
 * picks the output string, and a block of int constants that name each code. The two methods share
 * no state and need no prior call, because the static block runs before any static method of the
 * class can run. Nothing derives one table from another, so adding or renumbering a code means
 * editing all three by hand.
 */
package com.rentavo.kt.mcs.net;

import java.util.HashMap;

/**
 * KT 에러코드를 KB 에러코드로 변환
 * 
 */
public class CodeMapper {

	/**
	 * Code-to-text table read by getKTRsltMsg. Keys are decimal strings with no padding or sign. A
	 * caller holding an int must pass String.valueOf(code): 7 becomes "7" and finds its entry,
	 * while "07" or " 7" finds nothing and yields null. The map is private and the static block is
	 * its only writer, so its contents do not change after class initialization. Because it is a
	 * plain HashMap, a repeated put for the same key would silently replace the earlier text
	 * instead of failing.
	 */
	private static final HashMap<String, String> resultMsgMap = new HashMap<String, String>();

	static {
		// Entries run in ascending numeric order up to 9999, then a second run of codes follows in
		// no numeric order. Insertion order has no effect on a HashMap lookup, so a new entry can
		// go anywhere in the block. Code "0" is the success entry, and 0 is the one input for
		// which convResultKT2KB returns "01".
		resultMsgMap.put("0"	 , "성공");	
		// Codes 1 through 36 cover general system, authentication, account and request errors.
		// convResultKT2KB sends all thirty-six of them to "57", so a caller that only has the
		// converted string cannot tell, for example, 7 from 29; this text, looked up by the raw
		// code, is what still separates them.
		resultMsgMap.put("1"	 , "시스템장애");	
		resultMsgMap.put("2"	 , "인증실패");	
		resultMsgMap.put("3"	 , "메시지형식오류");	
		resultMsgMap.put("4"	 , "BIND 안됨");	
		resultMsgMap.put("5"	 , "인증티켓유효성오류");	
		resultMsgMap.put("6"	 , "SP(가입자) 존재하지않음");	
		resultMsgMap.put("7"	 , "SP(가입자) 패스워드틀림");	
		resultMsgMap.put("8"	 , "SP(가입자) 일시정지");	
		resultMsgMap.put("9"	 , "SP(가입자) 해지됨");	
		resultMsgMap.put("10"	 , "EU(사용자) 존재하지않음, 해지, 정지");	
		resultMsgMap.put("11"	 , "EU(사용자) 이미연결되어있음");	
		resultMsgMap.put("12"	 , "지원하지않는메시지버전");	
		resultMsgMap.put("13"	 , "서버처리용량초과");	
		resultMsgMap.put("14"	 , "서버와소켓연결되지않음");	
		resultMsgMap.put("15"	 , "일시적인오류");	
		resultMsgMap.put("16"	 , "시간종료");	
		resultMsgMap.put("17"	 , "권한없음");	
		resultMsgMap.put("18"	 , "다른네트워크로중복접속됨");	
		resultMsgMap.put("19"	 , "번호가할당되어있지않음");	
		resultMsgMap.put("20"	 , "이미존재함");	
		resultMsgMap.put("21"	 , "파일을읽을수없음");	
		resultMsgMap.put("22"	 , "변환실패(팩스)");	
		resultMsgMap.put("23"	 , "인자값이옳바르지않음");	
		resultMsgMap.put("24"	 , "초기화되지않음");	
		resultMsgMap.put("25"	 , "메모리버퍼가작음");	
		resultMsgMap.put("26"	 , "VCID를찾을수없음");	
		resultMsgMap.put("27"	 , "가입되지않은상품");	
		resultMsgMap.put("28"	 , "가입된초당메시지전송갯수초과");	
		resultMsgMap.put("29"	 , "인증티켓만료");	
		resultMsgMap.put("30"	 , "데이터복호화에러");	
		resultMsgMap.put("31"	 , "데이터암호화에러");	
		resultMsgMap.put("32"	 , "변환실패(음성)");	
		resultMsgMap.put("33"	 , "가입된월간메시지전송갯수초과");	
		resultMsgMap.put("34"	 , "메시지길이오류");	
		resultMsgMap.put("35"	 , "전화번호오류");	
		resultMsgMap.put("36"	 , "과금아이디(사용자) 존재하지않음, 해지, 정지");	
		// Storage codes 50 through 57 all convert to "59". The jump from 36 to 50 leaves 37 to 42
		// free here; those six codes are registered near the end of the block instead, in the
		// unordered second run.
		resultMsgMap.put("50"	 , "스토리지에러");	
		resultMsgMap.put("51"	 , "스토리지파일오류");	
		resultMsgMap.put("52"	 , "스토리지서비스오류");	
		resultMsgMap.put("53"	 , "스토리지접근실패");	
		resultMsgMap.put("54"	 , "스토리지처리용량초과");	
		resultMsgMap.put("55"	 , "스토리지의파일존재하지않음");	
		resultMsgMap.put("56"	 , "할당용량초과");	
		resultMsgMap.put("57"	 , "파일이이미존재함");	
		// Code 100 converts to "58", the same output as 6023, 7010, 6021, 6022, 6013 and 37. Codes
		// 101 to 104, whose texts name spam in the content, sender, receiver and callback number,
		// all convert to "31".
		resultMsgMap.put("100"	 , "동보처리갯수초과");	
		resultMsgMap.put("101"	 , "메시지내용스팸");	
		resultMsgMap.put("102"	 , "발신자스팸");	
		resultMsgMap.put("103"	 , "착신자스팸");	
		resultMsgMap.put("104"	 , "회신번호스팸");	
		// Codes 105 and 106 concern message data and message length and convert to "11". That
		// output is shared with 227, 228, 263 and 40.
		resultMsgMap.put("105"	 , "메시지데이터오류");	
		resultMsgMap.put("106"	 , "메시지길이초과");	
		// Codes 107, 108 and 111 limit repeated destinations or repeated messages and convert to
		// "67", together with 248.
		resultMsgMap.put("107"	 , "동일착번금지");	
		resultMsgMap.put("108"	 , "동일메시지제한");	
		resultMsgMap.put("109"	 , "callback url 스팸");	
		// Code 110 is the only code that converts to "61". Code 112 converts to "50", the output
		// also used for 211, 233, 244, 8330 and 8403.
		resultMsgMap.put("110"	 , "메시지재전송실패");	
		resultMsgMap.put("111"	 , "동일착번제한");	
		resultMsgMap.put("112"	 , "레포트수신시간만료");	
		// Codes 114, 115 and 116 are the last three cases in convResultKT2KB and convert to "80",
		// "76" and "77", each the only code with that output. Code 113 is not placed between 112
		// and 114; its put sits near the end of the block, and a lookup of "113" still finds it
		// because the map has no order.
		resultMsgMap.put("114"	 , "번호도용 및 번호변작에 의한 차단");	
		resultMsgMap.put("115"	 , "일반계정인 경우 등록되지 않은 번호차단");	
		resultMsgMap.put("116"	 , "예외계정인 경우 등록되지 않은 번호중 8~12자리가 아니면 차단");	
		// The 200 block holds delivery results toward the handset, and convResultKT2KB splits it
		// finely. 200 and 201 give "46", 202 and 203 give "21", 204 gives "42", 205 gives "43",
		// 206 and 208 give "41", and 207 gives "47". For example, a busy line (200) and no answer
		// (201) both become "46", so the raw code is needed to tell them apart.
		resultMsgMap.put("200"	 , "통화중");	
		resultMsgMap.put("201"	 , "무응답");	
		resultMsgMap.put("202"	 , "착신가입자없음");	
		resultMsgMap.put("203"	 , "비가입자, 결번, 서비스정지");	
		resultMsgMap.put("204"	 , "단말기Power-off");	
		resultMsgMap.put("205"	 , "음영지역");	
		resultMsgMap.put("206"	 , "단말기메시지FULL");	
		resultMsgMap.put("207"	 , "UNKNOWN/단말기형식오류");	
		resultMsgMap.put("208"	 , "메시지가Overflow되어받지못함");	
		// Code 209 converts to "24", the same output as 259 to 262, whose texts also concern
		// number porting.
		resultMsgMap.put("209"	 , "번호이동된가입자");	
		// Code 210 is the only code that converts to "75". Code 211 converts to "50".
		resultMsgMap.put("210"	 , "SMS 착신전환회수초과");	
		resultMsgMap.put("211"	 , "기간만료");	
		// Code 212 converts to "21", like 202 and 203. Code 213 is the only code that converts to
		// "32".
		resultMsgMap.put("212"	 , "NPDB 가입자없음(Undeliverable)");	
		resultMsgMap.put("213"	 , "NPDB 오류");	
		// Codes 214 to 224 convert to "70", except 217, which alone converts to "73".
		resultMsgMap.put("214"	 , "SUB TYPE 오류");	
		resultMsgMap.put("215"	 , "한글/영문외의가입자일경우");	
		resultMsgMap.put("216"	 , "수신번호가오류인경우자리수부족혹은자리수초과");	
		resultMsgMap.put("217"	 , "URL sms 가입자동의DB에등록되어있지않은경우이면과금됨");	
		resultMsgMap.put("218"	 , "CID가등록되어있지않은경우");	
		resultMsgMap.put("219"	 , "MsgCode가등록되어있지않은경우");	
		resultMsgMap.put("220"	 , "MsgSubCode가등록되어있지않은경우");	
		resultMsgMap.put("221"	 , "Message Sequence Number가틀릴경우");	
		resultMsgMap.put("222"	 , "잘못된Data type인경우");	
		resultMsgMap.put("223"	 , "시간당보낼수있는용량을넘었을경우");	
		resultMsgMap.put("224"	 , "SM Receiver내부의Queue가차서더이상처리가불가능할때시스템이");	
		// Code 225 converts to "59". That groups it with the storage codes 50 to 57 and with 39,
		// not with its 200-range neighbours.
		resultMsgMap.put("225"	 , "ISMC(전송실패)");	
		// Codes 226 and 246 both convert to "45". Codes 227 and 228, both about the destination
		// number, convert to "11".
		resultMsgMap.put("226"	 , "CallbackURL 사용자 아님");	
		resultMsgMap.put("227"	 , "착신번호 에러(자리수에러)");	
		resultMsgMap.put("228"	 , "착신번호 에러(없는 번호)");	
		// Codes 229, 230 and 231 convert to "52". Code 232 converts to "31", like the spam codes.
		// Code 233, whose text is about waiting for a result, converts to "50".
		resultMsgMap.put("229"	 , "수신거부 메시지 없음");	
		resultMsgMap.put("230"	 , "21시 이후 광고");	
		resultMsgMap.put("231"	 , "성인광고, 대출광고등 기타 제한");	
		resultMsgMap.put("232"	 , "단말기 착신 거부(스팸등)");	
		resultMsgMap.put("233"	 , "결과 수신 대기");	
		// No keys exist for 234 to 243, so getKTRsltMsg returns null for them and convResultKT2KB
		// falls through to "72". From 244 to 254 the outputs are: 244 gives "50", 245 and 247 give
		// "31", 246 gives "45", 248 gives "67", 249 to 252 give "63", and 253 and 254 give "71".
		resultMsgMap.put("244"	 , "접속시도 DELAY 충분치 않음");	
		resultMsgMap.put("245"	 , "메시지 전송불가(단말기에서 착신 거부)");	
		resultMsgMap.put("246"	 , "URL SMS 미지원 폰으로 메시지 전송불가");	
		resultMsgMap.put("247"	 , "스팸 부가서비스 가입자(스팸 차단)");	
		resultMsgMap.put("248"	 , "중복 메시지(시리얼 번호)");	
		resultMsgMap.put("249"	 , "순간 전송량 제한 초과");	
		resultMsgMap.put("250"	 , "월 전송량 제한 초가");	
		resultMsgMap.put("251"	 , "RESOURCE 제한에 의한 전송 제어");	
		resultMsgMap.put("252"	 , "RESOURCE FULL");	
		resultMsgMap.put("253"	 , "전송 실패(무선망), 단말기 일시정지");	
		resultMsgMap.put("254"	 , "전송 실패(무선망 -> 단말기단), 가입자 VLR 없음");	
		// Codes 255 to 257 are absent from all three tables. Code 258 is the only code that
		// converts to "62".
		resultMsgMap.put("258"	 , "메시지 삭제됨");	
		resultMsgMap.put("259"	 , "번호이동된 가입자");	
		resultMsgMap.put("260"	 , "SKT로 번호이동된 가입자");	
		resultMsgMap.put("261"	 , "LGT로 번호이동된 가입자");	
		resultMsgMap.put("262"	 , "번호이동 DB 조회 불가");	
		// Code 263 converts to "11". Codes 264 through 271 all convert to "70", the same output as
		// the SIP-numbered 300 to 380 codes.
		resultMsgMap.put("263"	 , "메시지 타입 오류");	
		resultMsgMap.put("264"	 , "해외 로밍 실패");	
		resultMsgMap.put("265"	 , "W2P 협약되지 않은 사업자");	
		resultMsgMap.put("266"	 , "통합 한도 error");	
		resultMsgMap.put("267"	 , "통합 한도 부족");	
		resultMsgMap.put("268"	 , "CAS, MGW SYNC ERROR");	
		resultMsgMap.put("269"	 , "MGW SYSTEM ERROR");	
		resultMsgMap.put("270"	 , "G/W MGW 전송 ERRROR");	
		resultMsgMap.put("271"	 , "CAS 연동 실패");	
		// Codes 300 to 380 carry SIP-numbered redirect texts and convert to "70". From 400 on,
		// every SIP-numbered code converts to "57". The converter's split therefore falls between
		// 380 and 400, and the two groups must stay separate when the chain is edited.
		resultMsgMap.put("300"	 , "복수선택");	
		resultMsgMap.put("301"	 , "영구이동");	
		resultMsgMap.put("302"	 , "임시이동");	
		resultMsgMap.put("305"	 , "프록시사용");	
		resultMsgMap.put("380"	 , "대체서비스");	
		// Codes 400 to 606 reuse SIP response numbers. Not every number in that range is present:
		// 409, 411, 412, 417 to 419, 422 and others have neither a key nor a case, so they yield
		// null text and the default "72".
		resultMsgMap.put("400"	 , "잘못된요청");	
		resultMsgMap.put("401"	 , "권한없음: 등록기관만사용가능. 프록시는프록시인증407을사용해야합니다.");	
		resultMsgMap.put("402"	 , "요금청구됨(향후사용을위해예약) ");	
		resultMsgMap.put("403"	 , "금지");	
		resultMsgMap.put("404"	 , "찾을수없음: 사용자를찾을수없음");	
		resultMsgMap.put("405"	 , "메소드가허용되지않음");	
		resultMsgMap.put("406"	 , "수락할수없음");	
		resultMsgMap.put("407"	 , "프록시인증필요");	
		resultMsgMap.put("408"	 , "요청시간종료: 시간내에사용자를찾을수없음");	
		resultMsgMap.put("410"	 , "없음: 사용자가일시존재하였으나더이상사용할수없음. ");	
		resultMsgMap.put("413"	 , "요청엔티티가너무큼");	
		resultMsgMap.put("414"	 , "요구-URI가너무김");	
		resultMsgMap.put("415"	 , "지원되지않은매체유형");	
		resultMsgMap.put("416"	 , "지원되지않는URI 체계");	
		resultMsgMap.put("420"	 , "잘못된확장자: 잘못된SIP 프로토콜확장자가사용됨, 서버가인식하지못함");	
		resultMsgMap.put("421"	 , "확장자필요");	
		resultMsgMap.put("423"	 , "간격이너무짧음");	
		resultMsgMap.put("480"	 , "일시적인사용불능");	
		resultMsgMap.put("481"	 , "통화/트랜젝션이존재하지않음");	
		resultMsgMap.put("482"	 , "루프가검출됨");	
		resultMsgMap.put("483"	 , "홉이너무많음");	
		resultMsgMap.put("484"	 , "불완전한주소");	
		resultMsgMap.put("485"	 , "모호함");	
		resultMsgMap.put("486"	 , "사용중");	
		resultMsgMap.put("487"	 , "요청이종료됨");	
		resultMsgMap.put("488"	 , "여기서수락할수없음(A가던진codec이B에없을때, B가A에게답하는Response)");	
		resultMsgMap.put("491"	 , "요청보류중");	
		resultMsgMap.put("493"	 , "복호화할수없음: S/MIME본문부분의암호를풀수없음");	
		resultMsgMap.put("500"	 , "서버내부오류");	
		resultMsgMap.put("501"	 , "구현되지않음: SIP 요청메소드가구현되지않음");	
		resultMsgMap.put("502"	 , "잘못된게이트웨이");	
		resultMsgMap.put("503"	 , "서비스를사용할수없음");	
		resultMsgMap.put("504"	 , "서버시간종료");	
		resultMsgMap.put("505"	 , "지원되지않은버전: 서버가이버전의SIP 프로토콜을지원하지않음");	
		resultMsgMap.put("513"	 , "메시지가너무큼");	
		resultMsgMap.put("600"	 , "모두사용중");	
		resultMsgMap.put("603"	 , "거부");	
		resultMsgMap.put("604"	 , "어디에도존재하지않음");	
		// Codes 406 and 606 store identical text, so the text alone cannot recover which code
		// arrived. Both convert to "57".
		resultMsgMap.put("606"	 , "수락할수없음");	
		// Codes 1007 to 1018 concern sessions, login, report delivery and the database, and all
		// convert to "57".
		resultMsgMap.put("1007" , "세션이 존재하지 않음");
		resultMsgMap.put("1012" , "중복 접속");
		resultMsgMap.put("1013" , "로그인 되어 있지 않음");
		resultMsgMap.put("1016" , "레포트 전달 오류");
		resultMsgMap.put("1017" , "강제 로그아웃 실패");
		resultMsgMap.put("1018" , "DB 오류");
		// Code 1100 reports a message that was only partly processed. convResultKT2KB returns "57"
		// for it, not the success value "01". A caller that needs to recognise partial success
		// must test for the raw 1100 before converting.
		resultMsgMap.put("1100"  , "메시지가 부분적으로 실행 되었으나 일부는 처리되지 못했음");
		// Codes 2000 to 2007 convert to "57". Code 2008 sits in the later unordered run and
		// converts to "13" instead, so it does not follow its numeric neighbours.
		resultMsgMap.put("2000",   "Client가 잘못된 응답을 보냄");
		resultMsgMap.put("2001",   "허용되지 않은 Command 실행에 의해 메시지가 거부된");
		resultMsgMap.put("2002",   "메시지에 있는 주소가 잘못된 형식이거나 유효하지 않음, 메시지 수신자가 다수일 경우 적어도 ");
		resultMsgMap.put("2003",   "메시지에 있는 주소를 MMS Relay/Server가 찾을수 없음. ");
		resultMsgMap.put("2004",   "SOAP 메시지에 포함된 MIME content의 요소나 크기, 타입이 불분명함");
		resultMsgMap.put("2005",   "MMS Relay/Server가 이전에 전송된 메시지에 대한 message ID를 찾을 수 없거나, ");
		resultMsgMap.put("2006",   "MMS Relay/Server가 메시지에 있는 LinkedID를 찾을 수 없음");
		resultMsgMap.put("2007",   "메시지가 규격에 맞지 않거나 부적당함");
		// Codes 2100 to 2116 describe field-level format errors, and all convert to "57". The
		// texts for 2107 and 2111 are identical, so these two codes can only be told apart by
		// number.
		resultMsgMap.put("2100",   "메시지 포맷 오류");
		resultMsgMap.put("2101",   "올바른 컨텐츠가 아님");
		resultMsgMap.put("2102",   "SOAP 포맷 오류");
		resultMsgMap.put("2103",   "미지원 단말");
		resultMsgMap.put("2104",   "컨텐츠 크기가 커서 처리할 수 없음");
		resultMsgMap.put("2105",   "Message Class 정보 오류");
		resultMsgMap.put("2106",   "발신번호 오류");
		resultMsgMap.put("2107",   "착신번호 오류");
		resultMsgMap.put("2108",   "VASPID 정보 오류");
		resultMsgMap.put("2109",   "VASID 정보 오류");
		resultMsgMap.put("2110",   "Callback번호 오류");
		resultMsgMap.put("2111",   "착신번호 오류");
		resultMsgMap.put("2112",   "TIMESTAMP 정보 오류");
		resultMsgMap.put("2113",   "Subject 정보 오류");
		resultMsgMap.put("2114",   "Transaction ID 정보 오류");
		resultMsgMap.put("2115",   "Message ID 정보 오류");
		resultMsgMap.put("2116",   "MessageType 정보 오류");
		// Codes 2150 to 2163 skip 2153 and 2156 to 2159. Those numbers have no text and no case,
		// so they give null and "72". The listed codes in this range convert to "57".
		resultMsgMap.put("2150",   "Mime 메시지 포맷 오류");
		resultMsgMap.put("2151",   "Boundary 오류");
		resultMsgMap.put("2152",   "Content-Type 오류");
		resultMsgMap.put("2154",   "Content 오류");
		resultMsgMap.put("2155",   "Content Encoding 오류");
		resultMsgMap.put("2160",   "지원하지 않는 Content 오류");
		resultMsgMap.put("2161",   "변환을 지원하지 않는 CONTENT 오류 수신단말이 지원할 수 없는 CONTENT 포함이 된 경우 발생");
		resultMsgMap.put("2162",   "CONTENT ID 오류");
		resultMsgMap.put("2163",   "TRANSACTION ID가 중복");
		// Codes 3000 to 3003 cover server-side rejection and unsupported multiple recipients, and
		// each converts to "57".
		resultMsgMap.put("3000",   "서버에서 올바른 요청에 대한 처리를 실패함");
		resultMsgMap.put("3001",   "메시지 처리가 불가능함, 이 코드는 메시지가 더 이상 유효하지 않거나 취소된 것에 대한 결과임, ");
		resultMsgMap.put("3002",   "서버에서 메시지를 받아들일 수 없음");
		resultMsgMap.put("3003",   "MMS Relay/Server가 multiple recipients를 지원하지 않음");
		// Codes 3400, 3430 and 3505 stand alone, with gaps around them, and each converts to "57".
		resultMsgMap.put("3400",   "LMSC 네트워크 문제(LMSC)");
		resultMsgMap.put("3430",   "메시지 포맷 오류(LMSC)");
		resultMsgMap.put("3505",   "필수 헤더 정보가 없을 시");
		// Codes 4000 to 4007 cover general service, identification, version and permission errors,
		// and all convert to "57".
		resultMsgMap.put("4000",   "요구된 서비스가 실행될 수 없음");
		resultMsgMap.put("4001",   "메시지의 Indentification header가 client를 확인할 수 없음 / 서비스 거부(KT)");
		resultMsgMap.put("4002",   "메시지에 있는 MM7 version이 지원되지 않는 version임");
		resultMsgMap.put("4003",   "메시지 헤더에 있는 Message Type이 서버에서 지원되지 않음");
		resultMsgMap.put("4004",   "필수적인 FIELD가 빠져거나 MESSAGE-FORMAT이 맞지 않아 XML로 된 ");
		resultMsgMap.put("4005",   "일반적인 서비스 에러");
		resultMsgMap.put("4006",   "사용자가 많아 일시적인 서비스 불가(TIME OUT)");
		resultMsgMap.put("4007",   "서비스를 요청한 클라이언트가 permission이 없는 경우 / 미지원 단말 / 전송 실패");
		// Codes 4100 to 4104, which concern the hub account, convert to "57".
		resultMsgMap.put("4100",   "HUBSP 인증 오류");
		resultMsgMap.put("4101",   "HUBSP 없음 오류 / 서비스 점검중");
		resultMsgMap.put("4102",   "HUBSP 정지 오류");
		resultMsgMap.put("4103",   "HUBSP 폐기 오류");
		resultMsgMap.put("4104",   "HUBSP IP 오류");
		// Codes 4200 to 4203 are limit codes and convert to "57". This differs from the 249 to 252
		// limit codes, which give "63"; the output follows the number, not the wording of the
		// text.
		resultMsgMap.put("4200",   "Service Limit");
		resultMsgMap.put("4201",   "동보 전송 건수 초과 오류");
		resultMsgMap.put("4202",   "허용 트래픽 초과 오류");
		resultMsgMap.put("4203",   "허용 메시지 SIZE 초과 오류");
		// Codes 4300 to 4307 cover subscriber checks and convert to "57".
		resultMsgMap.put("4300",   "가입자 인증 에러 오류");
		resultMsgMap.put("4301",   "미 가입자 에러 오류");
		resultMsgMap.put("4302",   "타사 가입자(SKT) 오류");
		resultMsgMap.put("4303",   "타사 가입자(LGT) 오류");
		resultMsgMap.put("4304",   "성인 인증 실패 오류");
		resultMsgMap.put("4305",   "비가용폰 오류");
		resultMsgMap.put("4306",   "동일 메시지에 중복 수신자 오류");
		resultMsgMap.put("4307",   "일시정지 가입자 오류");
		// Codes 4400 to 4404 describe spam handling and convert to "57", whereas the spam codes
		// 101 to 104 give "31".
		resultMsgMap.put("4400",   "스팸 처리 오류");
		resultMsgMap.put("4401",   "제목 스팸 처리 오류");
		resultMsgMap.put("4402",   "파일명 스팸 처리 오류");
		resultMsgMap.put("4403",   "SUB CP 스팸 처리 오류");
		resultMsgMap.put("4404",   "수신자별 CALLBACK 스팸 처리 오류");
		// Codes 5200 to 5409 convert to "57". Several 8xxx codes in the later run repeat the same
		// or nearly the same text but convert differently: 8300 gives "48", 8310 and 8320 give
		// "41", 8330 and 8403 give "50", and 8408 gives "44". Identical text therefore does not
		// imply identical output.
		resultMsgMap.put("5200",   "LMSC 전송 시 알 수 없는 오류");
		resultMsgMap.put("5300",   "알 수 없는 단말기 문제로 수신 불가 오류");
		resultMsgMap.put("5310",   "전체 메모리가 수신할 용량보다 부족함");
		resultMsgMap.put("5320",   "수신할 메시지를 저장할 메모리가 부족함");
		resultMsgMap.put("5330",   "인출 시간 초과 오류");
		resultMsgMap.put("5401",   "인증 실패(AAA/JUICE)");
		resultMsgMap.put("5403",   "재전송 실패");
		resultMsgMap.put("5409",   "수신자가 메시지 메니저 가입자로써 발신자 번호가 차단되어 더 이상 호 진행 안됨");
		// Codes 6014, 6024, 6025 and 7103 convert to "57".
		resultMsgMap.put("6014",   "수신자가 착신거절 신청자임");
		resultMsgMap.put("6024",   "CP 보안 인증 실패");
		resultMsgMap.put("6025",   "CP 인증 PASSWORD 유효 기간 만료");
		resultMsgMap.put("7103",   "1:1 메시지 전송 시 허용된 트래픽을 초과하여 전송하는 경우");
		// Code 9999 converts to "72", the same string the final else returns. After conversion, an
		// explicit unknown error and an unlisted code look identical. Only getKTRsltMsg separates
		// them, returning text for "9999" and null for an unlisted key.
		resultMsgMap.put("9999"  , "알 수 없는 에러");
		// From here the entries follow no numeric order. The constants near the end of the class
		// and the cases after 9999 in convResultKT2KB list these codes in the same order, which
		// makes it easier to compare the three tables line by line. Codes 8005, 8004, 6062 and
		// 5001 convert to "13".
		resultMsgMap.put("8005" , "XML VALIDATION FAIL");						
		resultMsgMap.put("8004" , "VALIDATION FAIL");					
		resultMsgMap.put("6062" , "SUBJECT에 허용되지 않은 단어 포함");			
		resultMsgMap.put("5001" , "SOAP 메시지 FORMAT 에러");				
		// Code 5016 converts to "57", and 8330 converts to "50".
		resultMsgMap.put("5016" , "RESPONSE 메시지를 읽지 못함");					
		resultMsgMap.put("8330" , "Pull 인출 시간 초과 오류");					
		// Code 6011 is the only code that converts to "22". Codes 6040, 6030, 8001, 7505, 8200 and
		// 7400 convert to "57".
		resultMsgMap.put("6011" , "nCAS에 없는 CTN(LGT 고객 아님)");						
		resultMsgMap.put("6040" , "NCAS 연동 실패");						
		resultMsgMap.put("6030" , "NAS에 있는 RAW DATA FILE을 찾지 못함");					
		resultMsgMap.put("8001" , "MMSC의 MM7 연동 프로세스 오동작");					
		resultMsgMap.put("7505" , "MMSC_NO_HEADER");					
		resultMsgMap.put("8200" , "MMSC 전송 시 알 수 없는 오류");					
		resultMsgMap.put("7400" , "MMSC 네트워 문제(MMSC)");				
		// Codes 42 and 41 fill part of the gap between 36 and 50 left in the first run. Code 42
		// converts to "13", while 41 converts to "57".
		resultMsgMap.put("42"   , "MMS Response code parsing 에러(잘못된 이통사 응답코드)");			
		resultMsgMap.put("41"   , "MMS Content 생성 실패 - 이미지,동영상,음성의 경우 ICS에서 파일이 없는경우 발생");		
		// Code 6072 converts to "48", an output shared only with 8300.
		resultMsgMap.put("6072" , "MMS 비가용 단말");					
		// Code 2008 converts to "13", 8403 converts to "50", and 6000 converts to "57".
		resultMsgMap.put("2008" , "Media Conversion Error");					
		resultMsgMap.put("8403" , "MAX 재전송 실패");					
		resultMsgMap.put("6000" , "DB 연동 실패, QUERY 실패");					
		// Codes 38 and 113 both describe duplicates and are the only two codes that convert to
		// "53".
		resultMsgMap.put("38"   , "CustommMessageID가 중복됨");									
		// Codes 6023 and 7010 convert to "58". Codes 6061, 5003 and 5015, which concern file
		// names, callback format and response format, convert to "13".
		resultMsgMap.put("6023" , "CP 상태가 INVALID로 등록되어 있음(서비스 불가)");						
		resultMsgMap.put("6061" , "CONTENTS FILENAME에 허용되지 않은 단어 포함");							
		resultMsgMap.put("5003" , "CALLBACK 번호 FORMAT 에러");								
		resultMsgMap.put("7010" , "BIZ2P CP로 등록되어 있지 않음");							
		resultMsgMap.put("5015" , "형식 오류 RESPONSE 수신");									
		resultMsgMap.put("113"  , "중복된 요청");								
		// Code 8310 converts to "41", whereas 5310, whose text is nearly the same, converts to
		// "57".
		resultMsgMap.put("8310" , "전체 메모리가 수신할 용량보다 부족함 오류");							
		// Code 40 converts to "11", 8401 converts to "57", and 39 converts to "59".
		resultMsgMap.put("40"   , "잘못된 MSG SUB TYPE(MMS)");										
		resultMsgMap.put("8401" , "인증실패");								
		resultMsgMap.put("39"   , "이통사 시스템 장애");									
		// Code 8300 converts to "48" and 8320 converts to "41", while 5300 and 5320 with matching
		// text both give "57".
		resultMsgMap.put("8300" , "알 수 없는 단말기 문제로 수신 불가 오류");							
		resultMsgMap.put("8320" , "수신할 메시지를 저장할 메모리가 부족함 오류");							
		// Code 8408 is the only code that converts to "44", although 5409 carries the same text
		// and gives "57".
		resultMsgMap.put("8408" , "수신자가 메시지 메니저 가입자로써 발신자 번호가 차단되어 더 이상 호 진행 안됨");				
		// Code 6010 converts to "13". The socket codes 5011, 5010 and 5014 convert to "57".
		resultMsgMap.put("6010" , "수신 메시지에 recipient CTN이 없음");							
		resultMsgMap.put("5011" , "소켓 WRITE 에러");								
		resultMsgMap.put("5010" , "소켓 READ 에러");								
		resultMsgMap.put("5014" , "소켓 생성 실패");								
		// Codes 6021, 6022 and 6013 convert to "58", and 5000 converts to "13".
		resultMsgMap.put("6021" , "서비스 제공이 정지된 CP");									
		resultMsgMap.put("6022" , "서비스 제공 기간 초과");								
		resultMsgMap.put("6013" , "서비스 이용이 정지된 CTN (LGT)");								
		resultMsgMap.put("5000" , "메시지 MIME 에러 (LGT)");									
		// Codes 9001 and 9000 convert to "46", the same output as the busy-line code 200 and the
		// no-answer code 201.
		resultMsgMap.put("9001" , "데이터망 전송 실패");								
		resultMsgMap.put("9000" , "데이터망 인증 실패");								
		// Code 37 is the last put. Together with 38 to 42 above, it fills the range 37 to 42 that
		// the first run skipped.
		resultMsgMap.put("37"   , "가입상품 정보 변경됨");									
	}

	/**
	 * 코드변환 
	 */
	public static String convResultKT2KB(int rsltcd){
		 		
		// Chooses the two-digit result string by comparing rsltcd with each listed code in turn
		// and returning at the first equal one. No code is tested twice, so branch order does not
		// change any result, and a new case can go anywhere before the final else. Any code never
		// listed, including negative numbers and gaps such as 43 to 49, reaches the else and
		// returns "72". Worked case: 205 fails every test up to 204 and returns "43"; 43 fails
		// every test and returns "72". Every returned string is two characters long, and "01"
		// keeps its leading zero.
		if		(rsltcd == 0						)	return "01" ; 			
		else if (rsltcd == 1                        )   return "57" ;        
		else if (rsltcd == 2                        )   return "57" ;         
		else if (rsltcd == 3                        )   return "57" ;         
		else if (rsltcd == 4                        )   return "57" ;               
		else if (rsltcd == 5                        )   return "57" ;               
		else if (rsltcd == 6                        )   return "57" ;              
		else if (rsltcd == 7                        )   return "57" ;              
		else if (rsltcd == 8                        )   return "57" ;                  
		else if (rsltcd == 9                        )   return "57" ;                 
		else if (rsltcd == 10                       )   return "57" ;               
		else if (rsltcd == 11                       )   return "57" ;     
		else if (rsltcd == 12                       )   return "57" ;                           
		else if (rsltcd == 13                       )   return "57" ;  
		else if (rsltcd == 14                       )   return "57" ;    
		else if (rsltcd == 15                       )   return "57" ;          
		else if (rsltcd == 16                       )   return "57" ;                 
		else if (rsltcd == 17                       )   return "57" ;                 
		else if (rsltcd == 18                       )   return "57" ; 
		else if (rsltcd == 19                       )   return "57" ;
		else if (rsltcd == 20                       )   return "57" ;                     
		else if (rsltcd == 21                       )   return "57" ;  
		else if (rsltcd == 22                       )   return "57" ;               
		else if (rsltcd == 23                       )   return "57" ;              
		else if (rsltcd == 24                       )   return "57" ;               
		else if (rsltcd == 25                       )   return "57" ;                   
		else if (rsltcd == 26                       )   return "57" ;              
		else if (rsltcd == 27                       )   return "57" ;     
		else if (rsltcd == 28                       )   return "57" ;              
		else if (rsltcd == 29                       )   return "57" ;       
		else if (rsltcd == 30                       )   return "57" ;
		else if (rsltcd == 31                       )   return "57" ;
		else if (rsltcd == 32                       )   return "57" ;
		else if (rsltcd == 33                       )   return "57" ;
		else if (rsltcd == 34                       )   return "57" ;                      
		else if (rsltcd == 35                       )   return "57" ;                  
		else if (rsltcd == 36                       )   return "57" ;           
		else if (rsltcd == 50                       )   return "59" ;
		else if (rsltcd == 51                       )   return "59" ;
		else if (rsltcd == 52                       )   return "59" ;         
		else if (rsltcd == 53                       )   return "59" ;           
		else if (rsltcd == 54                       )   return "59" ;  
		else if (rsltcd == 55                       )   return "59" ;      
		else if (rsltcd == 56                       )   return "59" ;      
		else if (rsltcd == 57                       )   return "59" ;          
		else if (rsltcd == 100                      )   return "58" ;                 
		else if (rsltcd == 101                      )   return "31" ;              
		else if (rsltcd == 102                      )   return "31" ;               
		else if (rsltcd == 103                      )   return "31" ;               
		else if (rsltcd == 104                      )   return "31" ;               
		else if (rsltcd == 105                      )   return "11" ;                     
		else if (rsltcd == 106                      )   return "11" ;            
		else if (rsltcd == 107                      )   return "67" ;            
		else if (rsltcd == 108                      )   return "67" ;      
		else if (rsltcd == 109                      )   return "31" ;         
		else if (rsltcd == 110                      )   return "61" ;                
		else if (rsltcd == 111                      )   return "67" ;  
		else if (rsltcd == 112                      )   return "50" ;         
		else if (rsltcd == 200                      )   return "46" ;                 
		else if (rsltcd == 201                      )   return "46" ;                    
		else if (rsltcd == 202                      )   return "21" ;              
		else if (rsltcd == 203                      )   return "21" ;  
		else if (rsltcd == 204                      )   return "42" ;         
		else if (rsltcd == 205                      )   return "43" ;        
		else if (rsltcd == 206                      )   return "41" ;               
		else if (rsltcd == 207                      )   return "47" ;                        
		else if (rsltcd == 208                      )   return "41" ;    
		else if (rsltcd == 209                      )   return "24" ;                
		else if (rsltcd == 210                      )   return "75" ;               
		else if (rsltcd == 211                      )   return "50" ;               
		else if (rsltcd == 212                      )   return "21" ;              
		else if (rsltcd == 213                      )   return "32" ;       
		else if (rsltcd == 214                      )   return "70" ;   
		else if (rsltcd == 215                      )   return "70" ;                   
		else if (rsltcd == 216                      )   return "70" ;                 
		else if (rsltcd == 217                      )   return "73" ;                   
		else if (rsltcd == 218                      )   return "70" ;            
		else if (rsltcd == 219                      )   return "70" ;                 
		else if (rsltcd == 220                      )   return "70" ;  
		else if (rsltcd == 221                      )   return "70" ;           
		else if (rsltcd == 222                      )   return "70" ;           
		else if (rsltcd == 223                      )   return "70" ;              
		else if (rsltcd == 224                      )   return "70" ;               
		else if (rsltcd == 225                      )   return "59" ;                
		else if (rsltcd == 226                      )   return "45" ;                     
		else if (rsltcd == 227                      )   return "11" ;              
		else if (rsltcd == 228                      )   return "11" ;             
		else if (rsltcd == 229                      )   return "52" ;              
		else if (rsltcd == 230                      )   return "52" ;           
		else if (rsltcd == 231                      )   return "52" ;        
		else if (rsltcd == 232                      )   return "31" ;                 
		else if (rsltcd == 233                      )   return "50" ;                    
		else if (rsltcd == 244                      )   return "50" ;              
		else if (rsltcd == 245                      )   return "31" ;             
		else if (rsltcd == 246                      )   return "45" ;           
		else if (rsltcd == 247                      )   return "31" ;            
		else if (rsltcd == 248                      )   return "67" ;                
		else if (rsltcd == 249                      )   return "63" ;             
		else if (rsltcd == 250                      )   return "63" ;            
		else if (rsltcd == 251                      )   return "63" ;     
		else if (rsltcd == 252                      )   return "63" ;                        
		else if (rsltcd == 253                      )   return "71" ;        
		else if (rsltcd == 254                      )   return "71" ;         
		else if (rsltcd == 258                      )   return "62" ;                    
		else if (rsltcd == 259                      )   return "24" ;          
		else if (rsltcd == 260                      )   return "24" ;               
		else if (rsltcd == 261                      )   return "24" ;                   
		else if (rsltcd == 262                      )   return "24" ;               
		else if (rsltcd == 263                      )   return "11" ;                 
		else if (rsltcd == 264                      )   return "70" ;              
		else if (rsltcd == 265                      )   return "70" ;               
		else if (rsltcd == 266                      )   return "70" ;             
		else if (rsltcd == 267                      )   return "70" ;             
		else if (rsltcd == 268                      )   return "70" ;              
		else if (rsltcd == 269                      )   return "70" ;      
		else if (rsltcd == 270                      )   return "70" ;     
		else if (rsltcd == 271                      )   return "70" ;                   
		else if (rsltcd == 300                      )   return "70" ;               
		else if (rsltcd == 301                      )   return "70" ;           
		else if (rsltcd == 302                      )   return "70" ;               
		else if (rsltcd == 305                      )   return "70" ;                   
		else if (rsltcd == 380                      )   return "70" ;                   
		else if (rsltcd == 400                      )   return "57" ;                  
		else if (rsltcd == 401                      )   return "57" ;           
		else if (rsltcd == 402                      )   return "57" ;               
		else if (rsltcd == 403                      )   return "57" ;       
		else if (rsltcd == 404                      )   return "57" ;           
		else if (rsltcd == 405                      )   return "57" ;           
		else if (rsltcd == 406                      )   return "57" ;          
		else if (rsltcd == 407                      )   return "57" ;           
		else if (rsltcd == 408                      )   return "57" ;            
		else if (rsltcd == 410                      )   return "57" ;  
		else if (rsltcd == 413                      )   return "57" ;       
		else if (rsltcd == 414                      )   return "57" ;           
		else if (rsltcd == 415                      )   return "57" ;       
		else if (rsltcd == 416                      )   return "57" ;             
		else if (rsltcd == 420                      )   return "57" ;             
		else if (rsltcd == 421                      )   return "57" ;     
		else if (rsltcd == 423                      )   return "57" ;             
		else if (rsltcd == 480                      )   return "57" ;        
		else if (rsltcd == 481                      )   return "57" ;        
		else if (rsltcd == 482                      )   return "57" ;           
		else if (rsltcd == 483                      )   return "57" ;             
		else if (rsltcd == 484                      )   return "57" ;           
		else if (rsltcd == 485                      )   return "57" ;               
		else if (rsltcd == 486                      )   return "57" ;                
		else if (rsltcd == 487                      )   return "57" ;     
		else if (rsltcd == 488                      )   return "57" ;          
		else if (rsltcd == 491                      )   return "57" ;           
		else if (rsltcd == 493                      )   return "57" ;     
		else if (rsltcd == 500                      )   return "57" ;             
		else if (rsltcd == 501                      )   return "57" ;         
		else if (rsltcd == 502                      )   return "57" ;           
		else if (rsltcd == 503                      )   return "57" ;            
		else if (rsltcd == 504                      )   return "57" ;         
		else if (rsltcd == 505                      )   return "57" ;                
		else if (rsltcd == 513                      )   return "57" ;                 
		else if (rsltcd == 600                      )   return "57" ;                    
		else if (rsltcd == 603                      )   return "57" ;                    
		else if (rsltcd == 604                      )   return "57" ;               
		else if (rsltcd == 606                      )   return "57" ;        
		else if (rsltcd == 1007                     )   return "57" ;   //no session
		else if (rsltcd == 1012                     )   return "57" ;  
		else if (rsltcd == 1013                     )   return "57" ;
		else if (rsltcd == 1016                     )   return "57" ;   
		else if (rsltcd == 1017                     )   return "57" ;   //force logout
		else if (rsltcd == 1018                     )   return "57" ;
		else if (rsltcd == 1100)   return "57" ;  									
		else if (rsltcd == 2000)   return "57" ;  									
		else if (rsltcd == 2001)   return "57" ;  									
		else if (rsltcd == 2002)   return "57" ; 									
		else if (rsltcd == 2003)   return "57" ;  									
		else if (rsltcd == 2004)   return "57" ;  									
		else if (rsltcd == 2005)   return "57" ; 									
		else if (rsltcd == 2006)   return "57" ; 									
		else if (rsltcd == 2007)   return "57" ;  									
		else if (rsltcd == 2100)   return "57" ;  									
		else if (rsltcd == 2101)   return "57" ;  									
		else if (rsltcd == 2102)   return "57" ; 									
		else if (rsltcd == 2103)   return "57" ;  									
		else if (rsltcd == 2104)   return "57" ;  									
		else if (rsltcd == 2105)   return "57" ; 									
		else if (rsltcd == 2106)   return "57" ; 									
		else if (rsltcd == 2107)   return "57" ;  									
		else if (rsltcd == 2108)   return "57" ;  									
		else if (rsltcd == 2109)   return "57" ; 									
		else if (rsltcd == 2110)   return "57" ; 									
		else if (rsltcd == 2111)   return "57" ;  									
		else if (rsltcd == 2112)   return "57" ;  									
		else if (rsltcd == 2113)   return "57" ; 									
		else if (rsltcd == 2114)   return "57" ;  									
		else if (rsltcd == 2115)   return "57" ; 									
		else if (rsltcd == 2116)   return "57" ;  									
		else if (rsltcd == 2150)   return "57" ;  									
		else if (rsltcd == 2151)   return "57" ;  									
		else if (rsltcd == 2152)   return "57" ; 									
		else if (rsltcd == 2154)   return "57" ;  									
		else if (rsltcd == 2155)   return "57" ; 									
		else if (rsltcd == 2160)   return "57" ;  									
		else if (rsltcd == 2161)   return "57" ; 									
		else if (rsltcd == 2162)   return "57" ; 									
		else if (rsltcd == 2163)   return "57" ;  									
		else if (rsltcd == 3000)   return "57" ;  									
		else if (rsltcd == 3001)   return "57" ; 									
		else if (rsltcd == 3002)   return "57" ;  									
		else if (rsltcd == 3003)   return "57" ;  									
		else if (rsltcd == 3400)   return "57" ;  									
		else if (rsltcd == 3430)   return "57" ;  									
		else if (rsltcd == 3505)   return "57" ;  									
		else if (rsltcd == 4000)   return "57" ;  									
		else if (rsltcd == 4001)   return "57" ;  									
		else if (rsltcd == 4002)   return "57" ;  									
		else if (rsltcd == 4003)   return "57" ;  									
		else if (rsltcd == 4004)   return "57" ; 									
		else if (rsltcd == 4005)   return "57" ;  									
		else if (rsltcd == 4006)   return "57" ;  									
		else if (rsltcd == 4007)   return "57" ;  									
		else if (rsltcd == 4100)   return "57" ;  									
		else if (rsltcd == 4101)   return "57" ;  									
		else if (rsltcd == 4102)   return "57" ;  									
		else if (rsltcd == 4103)   return "57" ;  									
		else if (rsltcd == 4104)   return "57" ;  									
		else if (rsltcd == 4200)   return "57" ;  									
		else if (rsltcd == 4201)   return "57" ; 									
		else if (rsltcd == 4202)   return "57" ;  									
		else if (rsltcd == 4203)   return "57" ;  									
		else if (rsltcd == 4300)   return "57" ; 									
		else if (rsltcd == 4301)   return "57" ;  									
		else if (rsltcd == 4302)   return "57" ;  									
		else if (rsltcd == 4303)   return "57" ;  									
		else if (rsltcd == 4304)   return "57" ; 									
		else if (rsltcd == 4305)   return "57" ;  									
		else if (rsltcd == 4306)   return "57" ;  									
		else if (rsltcd == 4307)   return "57" ; 									
		else if (rsltcd == 4400)   return "57" ; 									
		else if (rsltcd == 4401)   return "57" ;  									
		else if (rsltcd == 4402)   return "57" ;  									
		else if (rsltcd == 4403)   return "57" ;  									
		else if (rsltcd == 4404)   return "57" ;  									
		else if (rsltcd == 5200)   return "57" ; 									
		else if (rsltcd == 5300)   return "57" ; 									
		else if (rsltcd == 5310)   return "57" ; 									
		else if (rsltcd == 5320)   return "57" ; 									
		else if (rsltcd == 5330)   return "57" ; 									
		else if (rsltcd == 5401)   return "57" ;  									
		else if (rsltcd == 5403)   return "57" ;  									
		else if (rsltcd == 5409)   return "57" ; 									
		else if (rsltcd == 6014)   return "57" ; 									
		else if (rsltcd == 6024)   return "57" ;  									
		else if (rsltcd == 6025)   return "57" ;  									
		else if (rsltcd == 7103)   return "57" ;  									
		else if (rsltcd == 9999)   return "72" ;  									
		else if (rsltcd == 8005)   return "13" ;  									
		else if (rsltcd == 8004)   return "13" ;  									
		else if (rsltcd == 6062)   return "13" ;  									
		else if (rsltcd == 5001)   return "13" ; 									
		else if (rsltcd == 5016)   return "57" ; 									
		else if (rsltcd == 8330)   return "50" ; 									
		else if (rsltcd == 6011)   return "22" ; 									
		else if (rsltcd == 6040)   return "57" ;  									
		else if (rsltcd == 6030)   return "57" ;  									
		else if (rsltcd == 8001)   return "57" ;  									
		else if (rsltcd == 7505)   return "57" ;  									
		else if (rsltcd == 8200)   return "57" ; 									
		else if (rsltcd == 7400)   return "57" ; 									
		else if (rsltcd == 42  )   return "13" ;  									
		else if (rsltcd == 41  )   return "57" ;  									
		else if (rsltcd == 6072)   return "48" ;  									
		else if (rsltcd == 2008)   return "13" ;  									
		else if (rsltcd == 8403)   return "50" ;  									
		else if (rsltcd == 6000)   return "57" ;  									
		else if (rsltcd == 38  )   return "53" ;   									
		else if (rsltcd == 6023)   return "58" ; 									
		else if (rsltcd == 6061)   return "13" ; 									
		else if (rsltcd == 5003)   return "13" ; 									
		else if (rsltcd == 7010)   return "58" ;  									
		else if (rsltcd == 5015)   return "13" ;  									
		else if (rsltcd == 113 )   return "53" ;  									
		else if (rsltcd == 8310)   return "41" ; 									
		else if (rsltcd == 40  )   return "11" ;  									
		else if (rsltcd == 8401)   return "57" ;  									
		else if (rsltcd == 39  )   return "59" ;  									
		else if (rsltcd == 8300)   return "48" ;  									
		else if (rsltcd == 8320)   return "41" ; 									
		else if (rsltcd == 8408)   return "44" ; 									
		else if (rsltcd == 6010)   return "13" ; 									
		else if (rsltcd == 5011)   return "57" ; 									
		else if (rsltcd == 5010)   return "57" ;  									
		else if (rsltcd == 5014)   return "57" ;  									
		else if (rsltcd == 6021)   return "58" ; 									
		else if (rsltcd == 6022)   return "58" ; 									
		else if (rsltcd == 6013)   return "58" ;  									
		else if (rsltcd == 5000)   return "13" ; 									
		else if (rsltcd == 9001)   return "46" ;  									
		else if (rsltcd == 9000)   return "46" ;  									
		else if (rsltcd == 37  )   return "58" ; 
		else if (rsltcd == 114 )   return "80" ;
		else if (rsltcd == 115 )   return "76" ;
		else if (rsltcd == 116 )   return "77" ;
		else						return "72" ;
									
    }
    
    
    
    
    /**
     * KT 에러메시지 얻기
     * @param rslt 결과코드
     * @return String
     */
    public static String getKTRsltMsg(String rslt){
    	// Returns the stored text for rslt, or null when rslt is not a key. That covers unlisted
    	// codes, padded or signed strings such as "07" or "+7", and a null argument, since HashMap
    	// accepts a null lookup and holds no null key here. Callers that print the result must
    	// handle null. For an int code, pass String.valueOf(code). For example,
    	// getKTRsltMsg("205") returns the 205 text, while convResultKT2KB(205) gives "43"; the two
    	// lookups are independent.
    	return resultMsgMap.get(rslt);
    }
    
    

	
    /**
     * The int constants name the same codes that the map keys and the converter cases use. As
     * public static final ints with constant initializers, they are compile-time constants, so
     * classes that use them copy the value at compile time; a changed number here reaches those
     * classes only after they are recompiled. convResultKT2KB compares against literal numbers,
     * not these names, so renumbering a constant does not change what that method returns.
     */
    public static final int TCSMSG_ERROR_OK                       	            =   0 ;      
    public static final int TCSMSG_ERROR_SYSFAIL                              =   1 ; 
    public static final int TCSMSG_ERROR_AUTH_FAIL                            =   2 ;  
    public static final int TCSMSG_ERROR_FORMAT                               =   3 ;  
    public static final int TCSMSG_ERROR_NOBIND                               =   4 ;  
    public static final int TCSMSG_ERROR_TICKET_DENIED                        =   5 ;  
    public static final int TCSMSG_ERROR_SP_INVALID                           =   6 ; 
    public static final int TCSMSG_ERROR_SP_PASSWORD                          =   7 ;   
    public static final int TCSMSG_ERROR_SP_SUSPEND                           =   8 ;  
    public static final int TCSMSG_ERROR_SP_UNREGIST                          =   9 ;  
    public static final int TCSMSG_ERROR_EU_INVALID                           =   10;  
    public static final int TCSMSG_ERROR_EU_ALREADY_BIND                      =   11;     
    public static final int TCSMSG_ERROR_VERSION                              =   12;  
    public static final int TCSMSG_ERROR_SERVER_BUSY                          =   13; 
    public static final int TCSMSG_ERROR_SERVER_CONNECT                       =   14; 
    public static final int TCSMSG_ERROR_TEMPORARY                            =   15; 
    public static final int TCSMSG_ERROR_TIMEOUT                              =   16;  
    public static final int TCSMSG_ERROR_ACCESS_DENIED                        =   17; 
    public static final int TCSMSG_ERROR_EU_DUPLICATION                       =   18; 
    public static final int TCSMSG_ERROR_NOUMS                                =   19;   
    public static final int TCSMSG_ERROR_ALREADY_EXIST                        =   20;    
    public static final int TCSMSG_ERROR_INVALID_FILE                         =   21;    
    public static final int TCSMSG_ERROR_CONVERT_TTF                          =   22;      
    public static final int TCSMSG_ERROR_INVALID_ARG                          =   23;   
    public static final int TCSMSG_ERROR_NOT_INITIAL                          =   24;   
    public static final int TCSMSG_ERROR_NOT_ENOUGH_BUFFER                    =   25;  
    public static final int TCSMSG_ERROR_NOT_FOUND_VCID                       =   26;     
    public static final int TCSMSG_ERROR_PRODUCT_INVALID                      =   27;    
    public static final int TCSMSG_ERROR_PRODUCT_LIMIT                        =   28;       
    public static final int TCSMSG_ERROR_TICKET_EXPIRE                        =   29;    
    public static final int TCSMSG_ERROR_DECRYPT                              =   30;  
    public static final int TCSMSG_ERROR_ENCRYPT                              =   31;  
    public static final int TCSMSG_ERROR_CONVERT_TTS                          =   32;      
    public static final int TCSMSG_ERROR_PRODUCT_LIMIT_MONTH                  =   33;          
    public static final int TCSMSG_ERROR_MESSAGE_LENGTH                       =   34;       
    public static final int TCSMSG_ERROR_INVALID_NUMBER                       =   35;      
    public static final int TCSMSG_ERROR_CDRID_INVALID                        =   36;     

    // Storage... 50 ~
    public static final int TCSMSG_ERROR_STORAGE_UNDEFINED                    =   50;             
    /**
     * Together with the 50 constant just above, storage runs 50 to 57 here. Constants for 37 to 42
     * are declared much further down, in the unordered run, so a search by number has to cover the
     * whole class.
     */
    public static final int TCSMSG_ERROR_STORAGE_INVALID_HANDLE               =   51;         
    public static final int TCSMSG_ERROR_STORAGE_SERVICE                      =   52; 
    public static final int TCSMSG_ERROR_STORAGE_AUTH_FAIL                    =   53; 
    public static final int TCSMSG_ERROR_STORAGE_BUSY                         =   54; 
    public static final int TCSMSG_ERROR_STORAGE_NOEXIST                      =   55;        
    public static final int TCSMSG_ERROR_STORAGE_EXCESS_QUOTA                 =   56;             
    public static final int TCSMSG_ERROR_STORAGE_ALREADY_EXIST                =   57;             


    // Message...
    public static final int TCSMSG_ERROR_SENDMSG_MULTI_OVERFLOW              =   100;    
    /**
     * The message group runs from 100 to 112 and from 114 to 116. The constant for 113 is declared
     * later, as TCSMSG_ERROR_SENDMSG_DUPLICATED.
     */
    public static final int TCSMSG_ERROR_SENDMSG_MSG_SPAM                    =   101;         
    public static final int TCSMSG_ERROR_SENDMSG_SENDER_SPAM                 =   102;      
    public static final int TCSMSG_ERROR_SENDMSG_RECEIVER_SPAM               =   103;        
    public static final int TCSMSG_ERROR_SENDMSG_CALLBACKNO_SPAM             =   104;          
    public static final int TCSMSG_ERROR_SENDMSG_CONTENT                     =   105; 
    public static final int TCSMSG_ERROR_SENDMSG_CONTENT_OVERFLOW            =   106;           
    public static final int TCSMSG_ERROR_SENDMSG_SAME_NUMBER                 =   107;     
    public static final int TCSMSG_ERROR_SENDMSG_MESSAGE_LIMIT               =   108;       
    public static final int TCSMSG_ERROR_SENDMSG_CALLBACKURL_SPAM            =   109;          
    public static final int TCSMSG_ERROR_SENDMSG_RETRY                       =   110; 
    public static final int TCSMSG_ERROR_SENDMSG_NUMBER_LIMIT                =   111;        
    public static final int TCSMSG_ERROR_SENDMSG_EXPIRE_REPORT               =   112;          
    /**
     * Codes 114, 115 and 116 are the last three cases tested by convResultKT2KB, giving "80", "76"
     * and "77".
     */
    public static final int TCSMSG_ERROR_SENDMSG_MANUPLATED                  =   114;       
    public static final int TCSMSG_ERROR_SENDMSG_UNREGISTERED                =   115;         
    public static final int TCSMSG_ERROR_SENDMSG_INVALIDLENGTH               =   116;         
    /**
     * Codes 200 to 233 form the delivery group. TCSMSG_ERROR_SENDMSG_OK is 233, and its map text
     * is about waiting for a result; the converter gives it "50", not "01", so only 0 converts to
     * the success string.
     */
    public static final int TCSMSG_ERROR_SENDMSG_BUSY_DEST                   =   200;         
    public static final int TCSMSG_ERROR_SENDMSG_NOANSWER                    =   201; 
    public static final int TCSMSG_ERROR_SENDMSG_NO_DEST                     =   202;        
    public static final int TCSMSG_ERROR_SENDMSG_INVALIDDST                  =   203;         
    public static final int TCSMSG_ERROR_SENDMSG_POWEROFF                    =   204;       
    public static final int TCSMSG_ERROR_SENDMSG_HIDDEN                      =   205;       
    public static final int TCSMSG_ERROR_SENDMSG_TERMFULL                    =   206;       
    public static final int TCSMSG_ERROR_SENDMSG_ETC                         =   207;    
    public static final int TCSMSG_ERROR_SENDMSG_OVERFLOW                    =   208;       
    public static final int TCSMSG_ERROR_SENDMSG_PORTED_OUT                  =   209;         
    public static final int TCSMSG_ERROR_SENDMSG_FWD                         =   210; 
    public static final int TCSMSG_ERROR_SENDMSG_EXPIRED                     =   211;    
    public static final int TCSMSG_ERROR_SENDMSG_UNDELIVERABLE               =   212;          
    public static final int TCSMSG_ERROR_SENDMSG_NPDBFAIL                    =   213;     
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_INVALID                =   214;       
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_INVALID_TERM           =   215;       
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_INVALID_CALLNO         =   216;        
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_URL_INVALID_CALLNO     =   217;        
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_INVALID_CID            =   218;         
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_INVALID_MSG_CODE       =   219;           
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_INVALID_MSG_SUBCODE    =   220;          
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_INVALID_MSG_SEQNO      =   221;           
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_INVALID_DATA_TYPE      =   222;         
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_NAK                    =   223;       
    public static final int TCSMSG_ERROR_SENDMSG_SUBS_INSERT_FAILED          =   224;          
    public static final int TCSMSG_ERROR_SENDMSG_FAIL                        =   225;       
    public static final int TCSMSG_ERROR_SENDMSG_NO_URLUSER                  =   226;       
    public static final int TCSMSG_ERROR_SENDMSG_DEST_SIZE                   =   227;           
    public static final int TCSMSG_ERROR_SENDMSG_DEST_CODE                   =   228;     
    public static final int TCSMSG_ERROR_SENDMSG_MSG_FMT                     =   229;         
    public static final int TCSMSG_ERROR_SENDMSG_ADV21                       =   230;     
    public static final int TCSMSG_ERROR_SENDMSG_ADV                         =   231;  
    public static final int TCSMSG_ERROR_SENDMSG_NO_ALLOW                    =   232;          
    public static final int TCSMSG_ERROR_SENDMSG_OK                          =   233;    
    /**
     * Codes 244 to 263 continue the delivery group, after a gap at 234 to 243 and with another gap
     * at 255 to 257. Each constant from 244 to 263 has a matching map entry and a case in the
     * converter.
     */
    public static final int TCSMSG_ERROR_KTCOM_NOT_OK		                  =   244;
    public static final int TCSMSG_ERROR_KTCOM_DENIED		                  =   245;
    public static final int TCSMSG_ERROR_KTCOM_URL_DENIED	                  =   246;
    public static final int TCSMSG_ERROR_KTCOM_BIZ_SPAM		                  =   247;
    public static final int TCSMSG_ERROR_KTCOM_DUPLICATION	                  =   248;
    public static final int TCSMSG_ERROR_KTCOM_LIMIT_MOMENT	                  =   249;
    public static final int TCSMSG_ERROR_KTCOM_LIMIT_MONTH	                  =   250;
    public static final int TCSMSG_ERROR_KTCOM_SYS_BLOCK                      =   251;
    public static final int TCSMSG_ERROR_KTCOM_SYS_FULL                       =   252;
    public static final int TCSMSG_ERROR_KTCOM_ABANDONED                      =   253;
    public static final int TCSMSG_ERROR_KTCOM_EXPIRED		                  =   254;
    public static final int TCSMSG_ERROR_KTCOM_DELETED                        =   258;
    public static final int TCSMSG_ERROR_KTCOM_PORTED_OUT                     =   259;
    public static final int TCSMSG_ERROR_KTCOM_PORTED_SKT                   	  =   260;
    public static final int TCSMSG_ERROR_KTCOM_PORTED_LGT            	      =   261;
    public static final int TCSMSG_ERROR_KTCOM_NPINFO_UNKNOW                  =   262;
    public static final int TCSMSG_ERROR_KTCOM_UNKNOWN             	          =   263;
    /**
     * Codes 264 to 271 all convert to "70", the same output as the 300-range SIP codes that
     * follow.
     */
    public static final int TCSMSG_ERROR_LGT_ROAMING_FAIL		              =   264;
    public static final int TCSMSG_ERROR_LGT_DISAGREEMENT		              =   265;
    public static final int TCSMSG_ERROR_LGT_LIMIT_ERROR   		              =   266;
    public static final int TCSMSG_ERROR_LGT_LIMIT_LACK    	                  =   267;
    public static final int TCSMSG_ERROR_LGT_CAS_MGW_SYNCFAIL   	          =   268;
    public static final int TCSMSG_ERROR_LGT_MGW_SYSFAIL  	                  =   269;
    public static final int TCSMSG_ERROR_LGT_GW_SYSFAIL  	                  =   270;
    public static final int TCSMSG_ERROR_LGT_CAS_FAIL     	                  =   271;
    /**
     * The SIP-numbered constants carry their own notes. In convResultKT2KB, 300 to 380 convert to
     * "70" and 400 to 606 convert to "57", so the split between the two outputs falls between 380
     * and 400.
     */
    public static final int TCSMSG_ERROR_SIP_300			                  =   300;			// 복수 선택
    public static final int TCSMSG_ERROR_SIP_301			                  =   301;			// 영구 이동
    public static final int TCSMSG_ERROR_SIP_302			                  =   302;          // 임시 이동
    public static final int TCSMSG_ERROR_SIP_305			                  =   305;          // user agent 또는 프록시 사용 서버 (유저 직접 등록서버 연결)
    public static final int TCSMSG_ERROR_SIP_380			                  =   380;          // 대체서비스
    public static final int TCSMSG_ERROR_SIP_400			                  =   400;			// 잘못된 요청
    public static final int TCSMSG_ERROR_SIP_401			                  =   401;			// 권한 없음: 등록기관의 권한 없음. 재시도 해도 실패
    public static final int TCSMSG_ERROR_SIP_402			                  =   402;			// 요금 청구 대상: 프록시 인증서 확인 해야 함
    public static final int TCSMSG_ERROR_SIP_403			                  =   403;			// 금지
    public static final int TCSMSG_ERROR_SIP_404			                  =   404;          // 찾을 수 없음
    public static final int TCSMSG_ERROR_SIP_405			                  =   405;          // 메소드 허용 하지 않음
    public static final int TCSMSG_ERROR_SIP_406			                  =   406;          // 수락할 수 없음
    public static final int TCSMSG_ERROR_SIP_407			                  =   407;          // 프록시 인증 필요
    public static final int TCSMSG_ERROR_SIP_408			                  =   408;          // 요청 시간 종료(SIP 서버단에서 핸드폰에게)
    public static final int TCSMSG_ERROR_SIP_410			                  =   410;          // 일시 존재 하였으나 더 이상 없음
    public static final int TCSMSG_ERROR_SIP_413			                  =   413;          // 요청엔티티가 너무 크다
    public static final int TCSMSG_ERROR_SIP_414			                  =   414;          // 요구-URI가 김
    public static final int TCSMSG_ERROR_SIP_415			                  =   415;          // 지원되지 않은 매체 유형
    public static final int TCSMSG_ERROR_SIP_416			                  =   416;          // 지원되지 않는 URI 체계
    public static final int TCSMSG_ERROR_SIP_420			                  =   420;          // 잘못된 SIP 프로토 확장자
    public static final int TCSMSG_ERROR_SIP_421			                  =   421;          // 확장자 필요
    public static final int TCSMSG_ERROR_SIP_423			                  =   423;          // 간격이 너무 짧음
    public static final int TCSMSG_ERROR_SIP_480			                  =   480;          // 일시 사용 불능
    public static final int TCSMSG_ERROR_SIP_481			                  =   481;          // 통화 트랜잭션 존재 하지 않음
    public static final int TCSMSG_ERROR_SIP_482			                  =   482;          // 루프 검출 
    public static final int TCSMSG_ERROR_SIP_483			                  =   483;          // 홉 너무 많음
    public static final int TCSMSG_ERROR_SIP_484			                  =   484;          // 불완전한 주소
    public static final int TCSMSG_ERROR_SIP_485			                  =   485;          // 모호함
    public static final int TCSMSG_ERROR_SIP_486			                  =   486;          // 사용중 
    public static final int TCSMSG_ERROR_SIP_487			                  =   487;          // 요청 종료되었음
    public static final int TCSMSG_ERROR_SIP_488			                  =   488;          // 여기서 수신할 수 없음 
    public static final int TCSMSG_ERROR_SIP_491			                  =   491;          // 요청 보류 중
    public static final int TCSMSG_ERROR_SIP_493			                  =   493;          // SMIME 본문부분 암호를 풀 수 없음.
    public static final int TCSMSG_ERROR_SIP_500			                  =   500;          // 서버 내부 에러
    public static final int TCSMSG_ERROR_SIP_501			                  =   501;          // 구현되지 않은 SIP Method
    public static final int TCSMSG_ERROR_SIP_502			                  =   502;          // Bad Gateways
    public static final int TCSMSG_ERROR_SIP_503			                  =   503;          // 서비스를 사용할수 없음
    public static final int TCSMSG_ERROR_SIP_504			                  =   504;          // 서버 시간 종료
    public static final int TCSMSG_ERROR_SIP_505			                  =   505;          // 지원되지 않는 SIP 버전
    public static final int TCSMSG_ERROR_SIP_513			                  =   513;          // 메시지가 너무 큼 message too large
    public static final int TCSMSG_ERROR_SIP_600			                  =   600;          // 모두 사용중
    public static final int TCSMSG_ERROR_SIP_603			                  =   603;          // 거부
    public static final int TCSMSG_ERROR_SIP_604			                  =   604;          // 어디에도 없는데
    public static final int TCSMSG_ERROR_SIP_606			                  =   606;          // 수락할 수 없음
	/**
	 * Codes 1007 to 1018 convert to "57". Their trailing notes restate the map texts, so a change
	 * to one text should be mirrored in the other.
	 */
	public static final int TCSMSG_ERROR_NO_SESSION			                  =   1007;       
	public static final int TCSMSG_ERROR_SAME_ENDUSER_LOGGED_IN               =   1012;  		//       1012  ( 단말기와 )동일계정 이중접속 			
	public static final int TCSMSG_ERROR_NOT_LOGGED_IN                        =   1013;  		//       1013  로그인 되어 있지 않음		
	public static final int TCSMSG_ERROR_CANNOT_DELIVER_REPORT				  =   1016;  		//	     1016  리포트 전달 오류	
	public static final int TCSMSG_ERROR_AGENT_CANNOT_KICKOUT				  =   1017;  		//       1017  Force 로그아웃시 실패		
	public static final int TCSMSG_ERROR_OLEDB						          =   1018;  		//       1018  DB 오류		

	// Multimedia Message
	public static final int TCSMSG_ERROR_MMS_PARTIAL_SUCCESS			      =   1100;   		//        1100	MMS 멀티호스트발송 일부성공
	/**
	 * The multimedia group starts at 1100, declared just above. Codes 2000 to 2007 follow here,
	 * while 2008 is declared later as TCSMSG_ERROR_MMS_MEDIA_CONVERSION_ERROR and converts to "13"
	 * instead of "57".
	 */
	public static final int TCSMSG_ERROR_MMS_CLIENT					          =   2000;   		//        2000	Client가 잘못된 응답을 보냄
	public static final int TCSMSG_ERROR_MMS_OPERATION_RESTRICTED		      =   2001;   		//        2001	허용되지 않은 Command 실행에 의해 메시지가 거부됨
	public static final int TCSMSG_ERROR_MMS_ADDRESS_ERROR				      =   2002;   		//        2002	메시지에 있는 주소가 잘못된 형식이거나 유효하지 않음
	public static final int TCSMSG_ERROR_MMS_ADDRESS_NOT_FOUND			      =   2003;   		//        2003	메시지에 있는 주소를 MMS Relay/Server가 찾을수 없음.
	public static final int TCSMSG_ERROR_MMS_MULTIMEDIA_CONTENT_REFUSED   	  =   2004;   		//        2004	SOAP 메시지에 포함된 MIME content의 요소나 크기, 타입이 불분명함
	public static final int TCSMSG_ERROR_MMS_MESSAGE_ID_NOT_FOUND	          =   2005;   		//        2005	MMS Relay/Server가 이전에 전송된 메시지에 대한 message ID를 찾을 수 없음
	public static final int TCSMSG_ERROR_MMS_LINKEDID_NOT_FOUND		          =   2006;   		//        2006	MMS Relay/Server가 메시지에 있는 LinkedID를 찾을 수 없음
	public static final int TCSMSG_ERROR_MMS_MESSAGE_FORMAT_CORRUPT	          =   2007;   		//        2007	메시지가 규격에 맞지 않거나 부적당함                                                     
	
	/**
	 * Codes 2100 to 2116 all convert to "57". The map texts for 2107 and 2111 are identical, so
	 * match entries by number rather than by text.
	 */
	public static final int TCSMSG_ERROR_MMS_MESSAGE_FORMAT_ERROR	          =   2100;   		//        2100   메시지 포맷 오류 
	public static final int TCSMSG_ERROR_MMS_CONTENT				          =   2101;   		//        2101   올바른 컨텐츠가 아님 
	public static final int TCSMSG_ERROR_MMS_SOAP_CLIENT			          =   2102;   		//        2102   SOAP 포맷 오류 
	public static final int TCSMSG_ERROR_MMS_CLIENT_UNAVAILABLE	              =   2103;   		//        2103   미지원 단말  
	public static final int TCSMSG_ERROR_MMS_CONTENT_SIZE			          =   2104;   		//        2104   컨텐츠 크기가 커서 처리할 수 없음
	public static final int TCSMSG_ERROR_MMS_MESSAGECLASS_ERROR	              =   2105;   		//        2105   Message Class 정보 오류 
	public static final int TCSMSG_ERROR_MMS_SENDINFO_ERROR		              =   2106;   		//        2106   발신번호 오류 
	public static final int TCSMSG_ERROR_MMS_RCPTINFO_ERROR		              =   2107;   		//        2107   착신번호 오류 
	public static final int TCSMSG_ERROR_MMS_HUBID_ERROR			          =   2108;   		//        2108   VASPID 정보 오류 
	public static final int TCSMSG_ERROR_MMS_VASID_ERROR			          =   2109;   		//        2109   VASID 정보 오류 
	public static final int TCSMSG_ERROR_MMS_CALLBACK_ERROR			          =   2110;   		//        2110   CallBack 번호 오류 
	public static final int TCSMSG_ERROR_MMS_SENDER_ERROR			          =   2111;   		//        2111   착신번호 오류 
	public static final int TCSMSG_ERROR_MMS_TIMESTAMP_ERROR		          =   2112;   		//        2112   Time Stamp 정보 오류 
	public static final int TCSMSG_ERROR_MMS_SUBJECT_ERROR				      =   2113;   		//        2113   Subject 정보 오류 
	public static final int TCSMSG_ERROR_MMS_TRANSACTIONID_ERROR		      =   2114;   		//        2114   Transaction Id 정보 오류 
	public static final int TCSMSG_ERROR_MMS_MESSAGEID_ERROR			      =   2115;   		//        2115   Message Id 정보 오류 
	public static final int TCSMSG_ERROR_MMS_SERVCETYPE_ERROR			      =   2116;   		//        2116   Messagetype 정보 오류
	
	/**
	 * The 2150 block skips 2153 and 2156 to 2159; those numbers have no constant, no text and no
	 * case.
	 */
	public static final int TCSMSG_ERROR_MMS_MIME_ERROR					      =   2150;   		//        2150   MIME 메시지 Format 오류 
	public static final int TCSMSG_ERROR_MMS_BOUNDARY_ERROR					  =   2151;   		//        2151   Boundary 오류
	public static final int TCSMSG_ERROR_MMS_CONTENTTYPE_ERROR				  =   2152;   		//        2152   CONTENTTYPE 오류
	public static final int TCSMSG_ERROR_MMS_CONTENT_EMPTY					  =   2154;   		//        2154   CONTENT 없음
	public static final int TCSMSG_ERROR_MMS_ENCODING_ERROR					  =   2155;   		//        2155   지원하지 않는 ENCODING 
	public static final int TCSMSG_ERROR_MMS_CONTENT_NOTSUPPORTED			  =   2160;   		//        2160   지원하지 않는 CONTENT 범위
	public static final int TCSMSG_ERROR_MMS_CONTENT_CONVERSION_NOT_SUPPORTED =   2161;   		//        2161   변환을 지원하지 않는 CONTENT 포함.
	public static final int TCSMSG_ERROR_MMS_CONTENTID_ERROR				  =   2162;   		//        2162   LocationID,ContentID 에러
	
	/**
	 * Code 2163 closes the format range. Codes 3000 to 3003 begin the server-side group, and all
	 * of them convert to "57".
	 */
	public static final int TCSMSG_ERROR_MMS_TRANID_DUPLICATE_ERROR			  =   2163;   		//        2163   TransactionID 중복 	
	public static final int TCSMSG_ERROR_MMS_SERVER_ERROR					  =	  3000;			//		  3000   서버에서 올바른 요청에 대한 처리를 실패함 
	public static final int TCSMSG_ERROR_MMS_NOT_POSSIBLE   		          =   3001;   		//        3001   메시지 처리가 불가능함, 이 코드는 메시지가 더 이상 유효하지 않거나 취소된 것에 대한 결과임, 
	public static final int TCSMSG_ERROR_MMS_MESSAGE_REJECTED   		      =   3002;   		//        3002   서버에서 메시지를 받아들일 수 없음 
	public static final int TCSMSG_ERROR_MMS_MULTIPLE_ADDRESS_NOT_SUPPORTED   =  3003;          //        3003   MMS Relay/Server가 multiple recipients를 지원하지 않음
	
	/**
	 * Codes 3400, 3430 and 3505 have no numeric neighbours in any of the three tables, and each
	 * converts to "57".
	 */
	public static final int TCSMSG_ERROR_MMS_LMSC_NETWORK_PROBLEM		      =   3400;		    //        3400   LMSC 네트워크 문제(LMSC)
	public static final int TCSMSG_ERROR_MMS_LMSC_MESSAGEFORMAT_ERROR	      =   3430;	   		//        3430   LMSC 메시지 포맷 오류(LMSC)
	public static final int TCSMSG_ERROR_MMS_LMSC_NO_HEADER	                  =   3505;	   		//        3505   필수 헤더 정보가 없을 시 
	
	/**
	 * Codes 4000 to 4007 convert to "57", as do the hub codes 4100 to 4104 below.
	 */
	public static final int TCSMSG_ERROR_MMS_GENERAL_SERVICE_ERROR   		  =   4000;   	  	//        4000   요구된 서비스가 실행될 수 없음 
	public static final int TCSMSG_ERROR_MMS_IMPROPER_IDENTIFICATION   		  =   4001; 	  		//        4001   메시지의 Indentification header가 client를 확인할 수 없음 
	public static final int TCSMSG_ERROR_MMS_UNSUPPORTED_VERSION   		      =   4002; 	  		//        4002   메시지에 있는 MM7 version이 지원되지 않는 version임 
	public static final int TCSMSG_ERROR_MMS_UNSUPPORTED_OPERATION            =   4003; 	  		//        4003   메시지 헤더에 있는 Message Type이 서버에서 지원되지 않음 
	public static final int TCSMSG_ERROR_MMS_VALIDATION_ERROR   		      =   4004; 	  		//        4004   필수적인 FIELD가 빠져거나 MESSAGE-FORMAT이 맞지 않아 XML로 된  
	public static final int TCSMSG_ERROR_MMS_SERVICE   		                  =   4005; 	  		//        4005   일반적인 서비스 에러 
	public static final int TCSMSG_ERROR_MMS_SERVICE_UNAVAILABLE   		      =   4006; 	  		//        4006   사용자가 많아 일시적인 서비스 불가(TIME OUT) 
	public static final int TCSMSG_ERROR_MMS_SERVICE_DENIED                   =   4007; 	  		//        4007   서비스를 요청한 클라이언트가 permission이 없는 경우 / 미지원 단말 / 전송 실패  
	public static final int TCSMSG_ERROR_MMS_HUB_AUTH_ERROR   		          =   4100; 	  		//        4100   HUBSP 인증 오류 
	public static final int TCSMSG_ERROR_MMS_HUB_NOTFOUND                     =   4101; 	  		//        4101   HUBSP 없음 오류  
	
	public static final int TCSMSG_ERROR_MMS_HUB_BLOCK   		              =   4102; 	  		//        4102   HUBSP 정지 오류 
	public static final int TCSMSG_ERROR_MMS_HUB_EXPIRED   		              =   4103; 	  		//        4103   HUBSP 폐기 오류 
	public static final int TCSMSG_ERROR_MMS_HUB_IP_INVALID   		          =   4104; 	  		//        4104   HUBSP IP 오류  
	/**
	 * Codes 4200 to 4203 are limit codes and give "57" after conversion, unlike the limit codes
	 * 249 to 252, which give "63".
	 */
	public static final int TCSMSG_ERROR_MMS_SERVICE_LIMIT                    =   4200; 	  		//        4200   Service Limit 
	public static final int TCSMSG_ERROR_MMS_RCPTCNT_OVER   		          =   4201; 	  		//        4201   동보 전송 건수 초과 오류 
	public static final int TCSMSG_ERROR_MMS_HUB_OVER_INTRAFFIC   		      =   4202; 	  		//        4202   허용 트래픽 초과 오류  
	public static final int TCSMSG_ERROR_MMS_HUB_OVER_MESSAGESIZE   		  =   4203; 	  		//        4203   허용 메시지 SIZE 초과 오류
	/**
	 * Codes 4300 to 4307 convert to "57".
	 */
	public static final int TCSMSG_ERROR_MMS_SUBS_ERROR   		              =   4300; 	  		//        4300   가입자 인증 에러 
	public static final int TCSMSG_ERROR_MMS_SUBS_INVALID                     =   4301; 	  		//        4301   미 가입자 에러  
	public static final int TCSMSG_ERROR_MMS_SUBS_PORTED_SKT   		          =   4302; 	  		//        4302   타사 가입자(SKT) 오류 
	public static final int TCSMSG_ERROR_MMS_SUBS_PORTED_LGT   		          =   4303; 	  		//        4303   타사 가입자(LGT) 오류 
	public static final int TCSMSG_ERROR_MMS_SUBS_ADULTAUTH_FAIL              =   4304; 	  		//        4304   성인 인증 실패 오류 
	public static final int TCSMSG_ERROR_MMS_SUBS_MMS_NOTSUPPORTED            =   4305; 	  		//        4305   비가용폰 오류  
	public static final int TCSMSG_ERROR_MMS_SUBS_DUPLICATION                 =   4306; 	  		//        4306   동일 메시지에 중복 수신자 오류 
	public static final int TCSMSG_ERROR_MMS_SUBS_BLOCK   		              =   4307; 	  		//        4307   일시정지 가입자 오류 
	/**
	 * Codes 4400 to 4404 convert to "57", whereas the spam codes 101 to 104 give "31".
	 */
	public static final int TCSMSG_ERROR_MMS_SPAM_ERROR   		              =   4400; 	  		//        4400   스팸 처리 오류 
	public static final int TCSMSG_ERROR_MMS_SPAM_SUBJECT                     =   4401; 	  		//        4401   제목 스팸 처리 오류  
	public static final int TCSMSG_ERROR_MMS_SPAM_FILENAME   		          =   4402; 	  		//        4402   파일명 스팸 처리 오류 
	public static final int TCSMSG_ERROR_MMS_SPAM_SUBCP  		              =   4403; 	  		//        4403   SUB CP 스팸 처리 오류 
	public static final int TCSMSG_ERROR_MMS_SPAM_CALLBACK                    =   4404; 	  		//        4404   수신자별 CALLBACK 스팸 처리 오류  
	/**
	 * Codes 5200 to 5409 convert to "57". Their 8xxx look-alikes, declared near the end of the
	 * class, convert to other values.
	 */
	public static final int TCSMSG_ERROR_MMS_LMSCDR_UNDEFINED   		      =   5200; 	  		//        5200   LMSC 전송 시 알 수 없는 오류 
	public static final int TCSMSG_ERROR_MMS_LMCSDR_TERMINAL_ERROR           =   5300; 	  		//        5300   알 수 없는 단말기 문제로 수신 불가 오류  
	public static final int TCSMSG_ERROR_MMS_LMSCDR_TERMINAL_OUTOFMESSAGESIZE = 5310; 	  		//        5310   전체 메모리가 수신할 용량보다 부족함 
	public static final int TCSMSG_ERROR_MMS_LMSCDR_TERMINAL_OUTOFMEMORY      =   5320; 	  		//        5320   수신할 메시지를 저장할 메모리가 부족함 
	public static final int TCSMSG_ERROR_MMS_LMSCDR_PULL_OUTOFTIME            =   5330; 	  		//        5330   인출 시간 초과 오류  
	public static final int TCSMSG_ERROR_MMS_LMSCDR_SEND_AUTH_FAIL   		  =   5401; 	  		//        5401   인증 실패(AAA/JUICE) 
	public static final int TCSMSG_ERROR_MMS_LMSCDR_SEND_OUTOFMAXRETRY        =   5403; 	  		//        5403   재전송 실패  
	public static final int TCSMSG_ERROR_MMS_LMSCDR_SEND_SENDER_BLOCK   	  =   5409; 	  		//        5409   수신자가 메시지 메니저 가입자로써 발신자 번호가 차단되어 더 이상 호 진행 안됨 
	/**
	 * Codes 6014, 6024, 6025 and 7103 convert to "57".
	 */
	public static final int TCSMSG_ERROR_MMS_SUBS_REJECT                      =   6014; 	  		//        6014   수신자가 착신거절 신청자임  
	public static final int TCSMSG_ERROR_MMS_INVALID_AUTHPASSWORD   	      =   6024; 	  		//        6024   CP 보안 인증 실패 
	public static final int TCSMSG_ERROR_MMS_EXPIRED_PASSWORD                 =   6025; 	  		//        6025   CP 인증 PASSWORD 유효 기간 만료  
	public static final int TCSMSG_ERROR_MMS_TRAFFIC_IS_OVER   		          =   7103; 	  		//        7103   1:1 메시지 전송 시 허용된 트래픽을 초과하여 전송하는 경우
	/**
	 * TCSMSG_ERROR_UNKNOWN converts to "72", which is also the converter's result for any code it
	 * does not list.
	 */
	public static final int TCSMSG_ERROR_UNKNOWN			                  =	  9999;           	//		  9999   알 수 없는 에러
	
	/**
	 * From here the constants follow the same out-of-order run as the later map entries and
	 * converter cases, code for code and in the same sequence. A code added to one run can
	 * therefore be placed at the same position in the other two.
	 */
	public static final int TCSMSG_ERROR_MMS_XML_VALIDATION_FAIL     	      =	  8005;				//		  8005   XML VALIDATION FAIL
	public static final int TCSMSG_ERROR_MMS_VALIDATION_FAIL                  =	  8004;				//		  8004   VALIDATION FAIL
	public static final int TCSMSG_ERROR_MMS_UNACCEPTABLE_SUBJECT    		  =	  6062;				//		  6062   SUBJECT에 허용되지 않은 단어 포함
	public static final int TCSMSG_ERROR_MMS_SOAP_ERROR						  =	  5001;				//		  5001   SOAP 메시지 FORMAT 에러
	
	public static final int TCSMSG_ERROR_MMS_NOT_RESPONSE                     =	  5016;				//		  5016   RESPONSE 메시지를 읽지 못함
	public static final int TCSMSG_ERROR_MMS_MMSCDR_PULL_OUTOFTIME            =	  8330;				//		  8330   Pull 인출 시간 초과 오류
	public static final int TCSMSG_ERROR_MMS_NO_SUBS            			  =	  6011;				//		  6011   nCAS에 없는 CTN(LGT 고객 아님) 
	public static final int TCSMSG_ERROR_MMS_LDAPCON_ERROR                    =	  6040;				//		  6040   NCAS 연동 실패  
	public static final int TCSMSG_ERROR_MMS_MESSAGEFILE_NOTFOUND             =	  6030;				//		  6030   NAS에 있는 RAW DATA FILE을 찾지 못함
	public static final int TCSMSG_ERROR_MMS_PROCESS_MM7 					  =  	  8001;				//        8001   MMSC의 MM7 연동 프로세스 오동작
	
	public static final int TCSMSG_ERROR_MMS_MMSC_NO_HEADER	                  =   7505;	   		//        7505   MMSC NO HEADER
	/**
	 * This declaration ends in a comma, not a semicolon. TCSMSG_ERROR_MMS_MMSC_NETWORK_PROBLEM on
	 * the following line is therefore a second variable of the same declaration, also a public
	 * static final int, with the value 7400.
	 */
	public static final int TCSMSG_ERROR_MMS_MMSCDR_UNDEFINED				  =	  8200				//		  8200   MMSC 전송 시 알 수 없는 오류
	,TCSMSG_ERROR_MMS_MMSC_NETWORK_PROBLEM		                              =   7400;		    //        7400   MMSC 네트워크 문제(MMSC)
	
	/**
	 * Codes 42 and 41 have low numbers but live in the multimedia run. Code 42 converts to "13",
	 * and 41 converts to "57".
	 */
	public static final int TCSMSG_ERROR_MMS_RESPONSE_CONTENT                 =  	  42;				//		  42     MMS Response code parsing 에러(잘못된 이통사 응답코드)
	public static final int TCSMSG_ERROR_MMS_REQUEST_CONTENT                  =  	  41;				//		  41     MMS Content 생성 실패 - 이미지,동영상,음성의 경우 ICS에서 파일이 없는경우 발생
	
	public static final int TCSMSG_ERROR_MMS_MMSDISABLE_SUBS                  =   6072;			    //		  6072   MMS 비가용 단말 
	public static final int TCSMSG_ERROR_MMS_MEDIA_CONVERSION_ERROR           =   2008;		 		//		  2008   Media Conversion Error
	
	public static final int TCSMSG_ERROR_MMS_MMSCDR_SEND_OUTOFMAXRETRY        =   8403;				//        8403   MAX 재전송 실패  
	public static final int TCSMSG_ERROR_MMS_DB_ERROR                         =   6000;				//		  6000   DB 연동 실패, QUERY 실패
	/**
	 * Codes 38 and 113 are the two duplicate codes and both convert to "53". Code 6023 converts to
	 * "58".
	 */
	public static final int TCSMSG_ERROR_CMSGID_DUPLICATION                   =	  38;				//        38     CustommMessageID가 중복됨
	public static final int TCSMSG_ERROR_MMS_VAS_INVALID           			  =	  6023;				//		  6023   CP 상태가 INVALID로 등록되어 있음(서비스 불가)
	public static final int TCSMSG_ERROR_MMS_UNACCEPTABLE_FILENAME    		  =	  6061;				//		  6061   CONTENTS FILENAME에 허용되지 않은 단어 포함
	public static final int TCSMSG_ERROR_MMS_INVALID_ADDRESS_FORMAT           =	  5003;				//		  5003   CALLBACK 번호 FORMAT 에러
	public static final int TCSMSG_ERROR_MMS_NO_S2P_SERVICE_VAS               =   7010;				//        7010   BIZ2P CP로 등록되어 있지 않음 
	public static final int TCSMSG_ERROR_MMS_NOK_OK_ERROR				      =	  5015;				//		  5015   형식 오류 RESPONSE 수신
	/**
	 * Code 113 fills the gap between 112 and 114 in the message group. Code 8310 converts to "41",
	 * and 40 converts to "11".
	 */
	public static final int TCSMSG_ERROR_SENDMSG_DUPLICATED                   =	  113;		        //        113  중복된 요청
	public static final int TCSMSG_ERROR_MMS_MMSCDR_TERMINAL_OUTOFMESSAGESIZE =	  8310;		        //        8310 전체 메모리가 수신할 용량보다 부족함(MMSCDR)
	public static final int TCSMSG_ERROR_SUBTYPE_INVALID			          =  	  40;				//		  40     잘못된 MSG SUB TYPE(MMS)
	public static final int TCSMSG_ERROR_MMS_MMSCDR_SEND_AUTH_FAIL           =   8401;				//        8401   인증실패  
	
	
	
	
	
	/**
	 * Code 39 converts to "59", grouping it with the storage codes and 225.
	 */
	public static final int TCSMSG_ERROR_TELECOM_SYSFAIL 			          =  	  39;					//        39     이통사 시스템 장애
	/**
	 * Code 8300 converts to "48", 8320 to "41" and 8408 to "44", while 5300, 5320 and 5409, whose
	 * texts match, convert to "57".
	 */
	public static final int TCSMSG_ERROR_MMS_MMCSDR_TERMINAL_ERROR            =     8300; 	  		//        8300   알 수 없는 단말기 문제로 수신 불가 오류  
	public static final int TCSMSG_ERROR_MMS_MMSCDR_TERMINAL_OUTOFMEMORY      =     8320; 	  		//        8320   수신할 메시지를 저장할 메모리가 부족함 
	public static final int TCSMSG_ERROR_MMS_MMSCDR_SEND_SENDER_BLOCK         =     8408; 	  		//        8408   수신자가 메시지 메니저 가입자로써 발신자 번호가 차단되어 더 이상 호 진행 안됨 
	/**
	 * Code 6010 converts to "13". The socket codes 5011, 5010 and 5014 convert to "57".
	 */
	public static final int TCSMSG_ERROR_MMS_NO_RECIPIENT                     =     6010; 	  		//        6010   수신 메시지에 recipient CTN이 없음
	public static final int TCSMSG_ERROR_MMS_SOCKET_WRITE_ERROR               =     5011; 	  		//        5011   소켓 WRITE 에러
	public static final int TCSMSG_ERROR_MMS_SOCKET_READ_ERROR                =     5010; 	  		//        5010   소켓 READ 에러
	public static final int TCSMSG_ERROR_MMS_SOCKET_CREATE_ERROR              =     5014; 	  		//        5014   소켓 생성 실패
	/**
	 * Codes 6021, 6022 and 6013 convert to "58", and 5000 converts to "13".
	 */
	public static final int TCSMSG_ERROR_MMS_VAS_BLOCK                        =     6021; 	  		//        6021   서비스 제공이 정지된 CP
	public static final int TCSMSG_ERROR_MMS_VAS_EXPIRED                      =     6022; 	  		//        6022   서비스 제공 기간 초과
	public static final int TCSMSG_ERROR_MMS_SUBS_BLOCK_LG                    =     6013; 	  		//        6013   서비스 이용이 정지된 CTN (LGT)
	public static final int TCSMSG_ERROR_MMS_MIME_ERROR_LG                    =     5000; 	  		//        5000   MMS MIME 에러(LGT)
	/**
	 * Codes 9001 and 9000 convert to "46", the output shared with 200 and 201.
	 */
	public static final int TCSMSG_ERROR_DATA_TRAN                        	  =	  9001;		        //		  9001   데이터망 전송 실패
	public static final int TCSMSG_ERROR_DATA_AUTH                        	  =	  9000;		        //		  9000   데이터망 인증 실패
	/**
	 * Code 37 is the last entry in all three tables. A new code needs a new constant, a new put in
	 * the static block and a new else-if before the final else; without the else-if, the converter
	 * returns "72" for it.
	 */
	public static final int TCSMSG_ERROR_PRODUCT_CHANGED                      =   37;               // 	  37     가입상품 정보 변경됨
}
